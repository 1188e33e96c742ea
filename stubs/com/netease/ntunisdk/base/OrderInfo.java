// Stand-in for the UniSDK framework's order type (the maker's framework, not served); the location
// plugin takes no payments, so it is only passed through.
package com.netease.ntunisdk.base;

public class OrderInfo {
}
