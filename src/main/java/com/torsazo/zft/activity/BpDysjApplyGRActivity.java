/*
 * Only isMer() changes; the parent reads it in onCreate, initView and submit, so all its branches
 * flip together.
 */
package com.torsazo.zft.activity;

/**
 * 个人商户注册：与对公注册同一套表单逻辑 (BpDysjApplyMERActivity)，
 * 布局 dysj_activity_apply_gr，没有税务登记号、组织机构代码和营业执照照片，结算账户类型 "2"。
 */
public class BpDysjApplyGRActivity extends BpDysjApplyMERActivity {

	@Override
	protected boolean isMer() {
		return false;
	}
}
