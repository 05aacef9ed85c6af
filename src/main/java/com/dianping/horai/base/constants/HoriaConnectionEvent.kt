/*
 * Empty marker class that LogConstants maps LOG_TAG_HORAI_CONNECTION to.
 */
package com.dianping.horai.base.constants

class HoriaConnectionEvent {
}
