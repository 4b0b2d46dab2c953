/*
 * A subclass of Wheres that declares no members of its own.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

public class AndWheres extends Wheres {
}
