// Stand-in for the umeng social SDK: anything that can be set as share media.
package com.umeng.socialize.media;

public interface UMediaObject {
}
