/*
 * Maps a device information reply to a BankResult carrying a DeviceInfo with name, status and
 * creation date. An empty ReturnCode is reported as M005, "0000" as success and any other code
 * with the server's message. Start, finish and transport errors pass straight to the
 * BankingService.Callback.
 */
package app.bank.service;

import app.device.Log;
import app.bank.core.BankResult;
import app.bank.core.DeviceInfo;
import app.webservice.WebService;

class DeviceInfoCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    DeviceInfoCallback(BankingService service, BankingService.Callback callback) {
        this.callback$service = service;
        this.callback$callback = callback;
    }

    @Override
    public void onStart() {
        this.callback$callback.onStart();
    }

    @Override
    public void onSuccess(String data) {
        String res = data;
        // All fields are extracted before the code is checked, so they are also read on error
        // replies, where they go unused.
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        String deviceName = this.callback$service.extractField(res, "DeviceName");
        String deviceStatus = this.callback$service.extractField(res, "DeviceStatus");
        String createDate = this.callback$service.extractField(res, "CreateDate");
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            DeviceInfo deviceInfo = new DeviceInfo();
            Log.logInfo(BankingService.TAG, "deviceName:" + deviceName);
            Log.logInfo(BankingService.TAG, "deviceStatus:" + deviceStatus);
            Log.logInfo(BankingService.TAG, "createDate:" + createDate);
            // The values are set as the extracted strings without parsing, so the creation date
            // stays text.
            deviceInfo.setCreateDate(createDate);
            deviceInfo.setDeviceName(deviceName);
            deviceInfo.setDeviceStatus(deviceStatus);
            BankResult result = new BankResult();
            result.setDeviceInfo(deviceInfo);
            this.callback$callback.onSuccess(result);
        } else {
            this.callback$callback.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onFinish() {
        this.callback$callback.onFinish();
    }

    @Override
    public void onError(String message) {
        this.callback$callback.onError(message, "");
    }
}
