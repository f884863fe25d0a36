/*
 * Lets a type declare the request actions its properties apply to.
 */
package com.zalrito.license.api.model;

public interface HasReachableProperties {

	ApiRequestAction[] appliesToActions();

}
