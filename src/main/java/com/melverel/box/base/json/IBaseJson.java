/*
 * Joins the BaseResult contract with the IFastJson marker, matching the type bounds JsonHelper's
 * parse methods require.
 */
package com.melverel.box.base.json;

public abstract class IBaseJson extends BaseResult implements IFastJson {


}
