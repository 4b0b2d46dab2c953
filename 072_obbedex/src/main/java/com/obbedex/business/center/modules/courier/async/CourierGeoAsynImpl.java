/*
 * Background IO task that, when its type is 0, trims stored tracks for each mobile in its list
 * through ICourierLogic.delCouriersTrack; any other type does nothing and doIo returns 0.
 */
package com.obbedex.business.center.modules.courier.async;

import com.obbedex.business.center.modules.courier.ICourierLogic;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import java.util.List;

public class CourierGeoAsynImpl extends AbstractBindTaskOper {
	ICourierLogic _courierLogic;
	final List<String> _mobileList;
	final int _dotype;

	public CourierGeoAsynImpl(ICourierLogic logic, int dotype,
			List<String> mobile) {
		_courierLogic = logic;
		_dotype = dotype;
		_mobileList = mobile;
	}

	@Override
	public String getBindTaskID() {
		return _dotype + "";
	}

	@Override
	public int doIo() {
		try {
			switch (_dotype) {
			case 0:
				for (String mobile : _mobileList) {
					// delCouriersTrack catches and logs its own failures, so one failing mobile
					// does not stop the loop.
					_courierLogic.delCouriersTrack(mobile, 10);
				}
				break;
			default:
				break;
			}
		} catch (Exception exp) {

		}
		return 0;
	}
}
