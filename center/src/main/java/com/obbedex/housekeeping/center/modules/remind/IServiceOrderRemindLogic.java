/*
 * Declares three reminder checks; the two expiry checks take a day count.
 */
package com.obbedex.housekeeping.center.modules.remind;

public interface IServiceOrderRemindLogic {
	
	public void checkTomorrowOrder4BookTime();
	
	public void checkExpire4Contract(int days);
	
	public void checkExpire4ServiceOrder(int days);
	
}
