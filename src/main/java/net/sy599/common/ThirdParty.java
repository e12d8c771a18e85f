/*
 * Login platforms; SDKHelper depends on this declaration order when it indexes values() by
 * loginType + 1.
 */
package net.sy599.common;

public class ThirdParty {
    public enum PLATFORM {
        INVALIDPLAT(-1),
        QQ(0),
        WECHAT(1);
        private int nNum = -1;
        PLATFORM(int nNumber){
            nNum = nNumber;
        }
        public int toNumber() {
            return nNum;
        }
    }
}
