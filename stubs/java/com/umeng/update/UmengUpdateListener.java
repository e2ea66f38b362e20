/* Stand-in for the umeng update service (discontinued): there is never an update. Only the members the app calls. */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
