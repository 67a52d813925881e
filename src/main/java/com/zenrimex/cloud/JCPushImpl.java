/*
 * Checks that the client is logged in, then passes the template's JSON text to MtcEngine and
 * returns whether the engine accepted it. After destroyObj clears the client, each call returns
 * false.
 */
package com.zenrimex.cloud;

class JCPushImpl extends JCPush {

    private JCClient mClient;

    JCPushImpl(JCClient client) {
        // Rejecting null here means mClient is null only after destroyObj.
        if (client == null) {
            throw new RuntimeException("JCPush client cannot be null!");
        }
        mClient = client;
    }

    @Override
    protected void destroyObj() {
        mClient = null;
    }

    @Override
    public boolean addPushInfo(JCPushTemplate template) {
        if (template == null || mClient == null || mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "addPushInfo not login or no template");
            return false;
        }
        JCParam.Push param = new JCParam.Push();
        param.data = template.getData();
        boolean succ = MtcEngine.getInstance().addPushInfo(param).succ;
        JCLog.info(TAG, "addPushInfo %b", succ);
        return succ;
    }
}
