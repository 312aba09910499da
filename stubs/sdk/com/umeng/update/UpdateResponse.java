/* Stand-in for Umeng update's UpdateResponse: the details of an available update. The stand-in agent
 * never finds one, so this type carries nothing; it is only passed through (to showUpdateDialog). */
package com.umeng.update;

public class UpdateResponse {
}
