/*
 * User bean variant with no members of its own; all its state comes from UserBean.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.bean;

public class KfUserBean extends UserBean{
}
