// Stand-in for the maker's CMB pay data package: the signed H5 pay package as the center returns it (JSON of CmbPay4ReqPackage).
package com.obbedex.data.cmbpay.rsp;

import com.obbedex.data.cmbpay.req.CmbPay4ReqPackage;

public class CmbPay4RespData extends CmbPay4ReqPackage {
}
