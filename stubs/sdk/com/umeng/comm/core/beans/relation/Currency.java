/* Stand-in for the community SDK's currency record bean, with the fields CurrencyResponse fills. */
package com.umeng.comm.core.beans.relation;

public class Currency {
	public String user_id;
	public String modify_time;
	public String action;
	public String cause;
	public String id;
	public String rel_id;
	public int currency;
	public int cur_currency;
}
