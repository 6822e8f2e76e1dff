/*
 * Listener handed to the service manager by ServiceClient: when it reports a start, it asks the
 * client to register again, and when the state of PROCESS_SERVICE_ID changes, it refreshes the
 * client's cached process service; other ids are ignored.
 */
package com.hikvision.mirror.service;

import com.hikvision.aidl.HikServiceManagerListenerStub;

class ProcessServiceListener extends HikServiceManagerListenerStub {

        final ServiceClient client;
        ProcessServiceListener(ServiceClient client) {
            this.client = client;
        }
        @Override
        public void onStateChanged(int serviceId) {
            switch (serviceId) {
                case ServiceManager.PROCESS_SERVICE_ID:
                    client.getProcessService();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart() {
            client.registerListener();
        }
    }
