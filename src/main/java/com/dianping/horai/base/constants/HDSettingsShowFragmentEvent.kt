/*
 * Holds a nullable Fragment subclass and a nullable Bundle, both reassignable; mutating them
 * changes equality and hash.
 */
package com.dianping.horai.base.constants

import android.os.Bundle
import android.support.v4.app.Fragment

data class HDSettingsShowFragmentEvent(var fragmentClass:Class<out Fragment>?,var mBundle:Bundle?)
