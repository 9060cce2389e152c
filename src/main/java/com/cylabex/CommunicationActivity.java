/*
 * Holds one package-private ip string that starts empty; it has no methods.
 */
package com.cylabex;

public class CommunicationActivity {

    String ip = "";
}
