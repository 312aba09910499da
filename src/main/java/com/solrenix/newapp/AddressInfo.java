/*
 * Serializable holder for one saved address: name, phone, address text, id and postcode, each
 * defaulting to an empty string.
 */
package com.solrenix.newapp;

import java.io.Serializable;

/*保存地址的内容*/

public class AddressInfo implements Serializable{
	public String  name = "";	
	public String  phone = "";
	public String  addr = "";
	public String  id = "";
	public String postcode = "";/*邮编*/
}
