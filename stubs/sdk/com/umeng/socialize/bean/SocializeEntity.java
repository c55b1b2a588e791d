// Stand-in for the umeng social SDK: the entity handed to share listeners; it holds nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
