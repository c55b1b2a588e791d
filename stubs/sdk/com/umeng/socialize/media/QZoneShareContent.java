// Stand-in for the umeng social SDK: share content for QQ zone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
