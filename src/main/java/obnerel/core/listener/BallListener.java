/*
 * Callback that receives floating-ball data, with an overload that also passes a login flag.
 */
package obnerel.core.listener;

import obnerel.core.beans.BallInfo;

public interface BallListener {
    void ball(BallInfo ballInfo);

    void ball(BallInfo ballInfo, Boolean isLogin);
}
