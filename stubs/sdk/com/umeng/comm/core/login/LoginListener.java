// Stand-in for the umeng community SDK: only the type, which the app declares but never uses.
package com.umeng.comm.core.login;

public interface LoginListener {
}
