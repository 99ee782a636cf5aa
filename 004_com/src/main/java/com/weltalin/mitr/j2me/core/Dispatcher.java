/*
 * Sends requests through the owner's transport connector and routes completion callbacks back to
 * the page manager and debugger. deliver can first save the page state, copies the page version
 * into the request's status, then sends with a mode picked from addToHistory and done. dispatch
 * runs once a request finishes. For the debugger's monitor request it trims the log; for other
 * requests it restores the saved page state unless the target is "monitor".
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class Dispatcher {
    public MidletController owner = null;

    public Dispatcher(MidletController owner) {
        this.owner = owner;
    }


    public final void deliver(Request result, boolean pendingAnim, ItemGroup menu, boolean isSpecial, boolean onlyCached,
                              boolean addToHistory) {
        if (pendingAnim) {
            result.flag = false;
            owner.pageManager.pushMobiletState(result, menu, isSpecial, onlyCached);
        }
        try {
            // A version that is not a decimal integer leaves status as it was, because the
            // exception is swallowed.
            result.status = Integer.parseInt(owner.pageManager.getVersion(result.target));
        } catch (NumberFormatException nfe) {
        }
        // Send mode is 1 when addToHistory is set; otherwise it is 2 for a done request and 0 for
        // the rest.
        if (!addToHistory) {
            if ((result).done) {
                owner.transport.connector.send(result, 2);
            } else {
                owner.transport.connector.send(result, 0);
            }
        } else {
            owner.transport.connector.send(result, 1);
        }
    }


    public final void deliverDefault(Request result, boolean pendingAnim, ItemGroup menu, boolean isSpecial,
                                     boolean onlyCached) {
        deliver(result, pendingAnim, null, isSpecial, onlyCached, false);
    }


    public final void dispatch(Request req, boolean success) {
        int rid = req.id;
        if (success) {
            // A successful request with a non-negative code flushes the log first while the
            // debugger is paused.
            if (req.code >= 0 && owner.debugger.state.paused) {
                owner.debugger.flushLog();
            }
            if (owner.debugger.monitorId != -1 && rid == owner.debugger.monitorId) {
                // Engine passes true for every type-10 record, failed ones too: a failed send keeps the entries
                if (req.code >= 0) owner.debugger.trimLog();
                return;
            }
            // Requests aimed at "monitor" never pop page state, whether they succeeded or failed.
            if (req.target.compareTo("monitor") != 0) {
                owner.pageManager.popMobiletState(rid, success);
            }
        } else {
            if (req.target.compareTo("monitor") != 0) {
                owner.pageManager.popMobiletState(rid, success);
            }
        }
    }


    public final boolean hasPending(int rid) {
        return owner.transport.connector.isPending(rid);
    }
}
