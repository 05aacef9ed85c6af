// Stand-in for the Sankuai NG rxbus library's IRxEvent: marker for events posted on RxBus.
package com.sankuai.ng.rxbus;

public interface IRxEvent {
}
