package com.sankuai.ng.common.discover;

public interface IDiscoverAgent {
}
