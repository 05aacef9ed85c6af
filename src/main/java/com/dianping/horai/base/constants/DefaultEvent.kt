/*
 * Empty class that LogConstants.acquireTagClazz returns for any tag it does not map.
 */
package com.dianping.horai.base.constants

class DefaultEvent
