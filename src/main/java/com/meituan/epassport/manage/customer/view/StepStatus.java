package com.meituan.epassport.manage.customer.view;

/**
 * How a step of the customer flow is drawn: not reached, current, or done.
 */
public enum StepStatus {
    UNSELECTED,
    SELECTED,
    COMPLETED
}
