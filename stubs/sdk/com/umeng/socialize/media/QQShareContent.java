// Stand-in for the umeng social SDK: share content for QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
