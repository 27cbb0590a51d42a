/*
 * Declares no fields and no methods, so it carries no data.
 */
package net.fennefen.mykeyguard.bean;

public class ProvinceBean {
}
