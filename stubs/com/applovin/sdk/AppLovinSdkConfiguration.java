// Stand-in for the AppLovin ad SDK's configuration (an ad service is not rebuilt here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
