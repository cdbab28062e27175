/*
 * Stand-in for the LeTV intermodal SDK's logged-in user (see LeIntermodalSdk); the app reads none
 * of its members.
 */
package com.letv.tvos.intermodal.login.model;

public class UserInfo {
}
