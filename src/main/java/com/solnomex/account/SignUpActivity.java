package com.solnomex.account;

/**
 * 注册页（账号注册 AccountRegist）
 */
public class SignUpActivity extends AccountRegist {
}
