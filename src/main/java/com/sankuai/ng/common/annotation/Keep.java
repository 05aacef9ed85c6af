/*
 * Declares a member-less marker annotation, kept in class files by default.
 */
package com.sankuai.ng.common.annotation;

public @interface Keep
{

}
