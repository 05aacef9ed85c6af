package com.meituan.epassport.base.ui.basedialog;

/**
 * How urgent an exclusive dialog is, lowest first.
 */
public enum DialogPriority {
    LOW,
    NORMAL,
    HIGH
}
