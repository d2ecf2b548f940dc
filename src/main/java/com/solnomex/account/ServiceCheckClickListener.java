/*
 * Toggles the terms agreement: it flips login.flag3, swaps the checkbox drawable and saves the new
 * value under "flag3". LoginClickListener reads flag3 when deciding whether to allow a login while
 * the terms block is on.
 */
package com.solnomex.account;

import android.view.View;
import android.view.View.OnClickListener;

import com.solnomex.utils.ResourceHelper;

class ServiceCheckClickListener implements OnClickListener {
	final Login login;

	ServiceCheckClickListener(Login login) { 
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		try 
		{
			// flag3 changes before the preference write, so the in-memory value is what the login
			// button checks.
			if(login.flag3){
				// 未选中
				login.service_check.setBackgroundResource(ResourceHelper.getIdentifier(login, "R.drawable.sl_tt_check_1"));
				login.flag3 = false;
				// 对应的保存到内存中，在App重启时会调用这里的值
				login.preferences.edit().putBoolean("flag3", false).commit();
			}
			else{
				// 选中
				login.service_check.setBackgroundResource(ResourceHelper.getIdentifier(login, "R.drawable.sl_tt_check_2"));
				login.flag3 = true;
				// 对应的保存到内存中，在App重启时会调用这里的值
				login.preferences.edit().putBoolean("flag3", true).commit();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
};
