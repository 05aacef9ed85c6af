// Stand-in for the SSO login risk-control context sent with each request (JSON body part).
package com.meituan.ssologin.entity;

public class RiskRuleLoginContext {
}
