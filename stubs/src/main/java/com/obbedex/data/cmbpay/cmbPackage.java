// Stand-in for the maker's CMB pay data package: base of the request packages handed to the pay logics.
package com.obbedex.data.cmbpay;

public class cmbPackage {
}
