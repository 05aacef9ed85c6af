/*
 * Reply to a table-binding request, reporting only whether it succeeded.
 */
package com.dianping.horai.nextmodule.model;

import java.io.Serializable;

public class BindOrderTableResp implements Serializable{

    public boolean success;
}
