package com.sankuai.zcm.posprinter.previewer;

public class PreviewerImage {
}
