/*
 * Serves as the GATT server callback for a notification bridge: it answers reads and writes from a
 * connected central and parses commands written to the control point characteristic of the shared
 * GattClient. A control point write is joined with any bytes kept from an earlier incomplete
 * write, then dispatched on its first byte to a notification-attributes, app-attributes or action
 * parser. The result is either answered through the bridge's gattClient.response, passed to the
 * bridge callbacks, or kept as pending bytes. Lookups read the notifications and appRecords lists
 * of the GattNotificationManager reached through the listener. Connection changes record the
 * connected device and reset the client configuration descriptors under service.lock, and
 * onServiceAdded triggers setupService and the device info service once the main service is
 * registered.
 */
package app.ancs.notification;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import bluetooth.ota.GattListenerAdapter;
import bluetooth.ota.BridgeStatusChecker;
import app.ble.util.notify.NotificationCallback;
import util.log.LogUtil;
import common.util.bytes.hex.HexUtil;

/**
 * Every request handler here replies with GATT_SUCCESS; none of them reports an error status to
 * the central.
 */
public class AncsGattCallback extends BluetoothGattServerCallback {
    /**
     * Holds the state these callbacks share: its server sends every response, and its lock,
     * connectedDevice, characteristics, listener and mtu are read or set here.
     */
    public final GattClient service;

    public AncsGattCallback(final GattClient service) {
        this.service = service;
    }

    @Override
    public void onCharacteristicReadRequest(final BluetoothDevice device, final int requestId, final int offset, final BluetoothGattCharacteristic characteristic) {
        Log.i("GATT Service", "onCharacteristicReadRequest");
        final String characteristicUuid = characteristic.getUuid().toString();
        // Only this characteristic has content: it answers with the platform API level as text, so
        // SDK_INT 33 gives the bytes of "android.33". The requested offset is not applied, and the
        // whole value is sent from offset 0.
        if (characteristicUuid.equalsIgnoreCase("370EDD3A-07AA-4C76-820D-DC7F96AF1817")) {
            final String systemVersion = String.format("android.%d", Build.VERSION.SDK_INT);

            service.server.sendResponse(
                    device,
                    requestId, BluetoothGatt.GATT_SUCCESS, 0,
                    systemVersion.getBytes()
            );
        } else {
            // A read of any other characteristic succeeds with no value.
            service.server.sendResponse(
                    device,
                    requestId, BluetoothGatt.GATT_SUCCESS, 0,
                    null
            );
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean needResponse, int offset, byte[] value) {
        Log.i("GATT Service", "onCharacteristicWriteRequest,requestId=" + requestId);
        Log.i("GATT Service", "value:" + HexUtil.toHex(value));
        // The write is acknowledged, echoing the value, before any parsing and whether or not
        // needResponse is set, so an incomplete command still gets GATT_SUCCESS.
        service.server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);

        if (service.listener != null) {
            // Compared by reference against the characteristic object the GattClient holds; writes
            // to any other characteristic are only acknowledged.
            if (characteristic == service.controlPoint) {
                byte[] bytes = value;
                // The listener is cast to reach the bridge's notification manager, which holds the
                // pending bytes, the notifications and appRecords lists and the source used to
                // send replies.
                GattNotificationManager notificationManager = ((GattListenerAdapter) service.listener).bridge.notificationManager;
                // prepend the bytes kept from an earlier write that could not be parsed
                if (notificationManager.pendingBytes != null && notificationManager.pendingBytes.length > 0) {
                    // Example: 3 pending bytes plus a 4-byte write give a 7-byte buffer with the
                    // old bytes first; value itself is left unchanged.
                    bytes = new byte[notificationManager.pendingBytes.length + value.length];
                    System.arraycopy(notificationManager.pendingBytes, 0, bytes, 0, notificationManager.pendingBytes.length);
                    System.arraycopy(value, 0, bytes, notificationManager.pendingBytes.length, value.length);
                }

                boolean handled = false;

                // An empty buffer maps to -1, which falls to default and is discarded.
                byte commandId = bytes.length > 0 ? bytes[0] : -1;
                switch (commandId) {
                    case 0:
                        NotificationAttributesCommand attributes = null;
                        {
                            if (bytes.length > 0) {
                                commandId = bytes[0];
                                // Needs at least the command byte and a 4-byte notification UID; a
                                // shorter buffer leaves attributes null, so the bytes are kept
                                // pending.
                                if (commandId == NotificationAttributesCommand.commandId && bytes.length >= 5) {
                                    attributes = new NotificationAttributesCommand();
                                    attributes.notificationUid = HexUtil.readUnsigned(bytes, 1, 4);
                                    // The remaining bytes are a list of attribute ids; ids 1, 2
                                    // and 3 are each followed by a 2-byte maximum length, and
                                    // other ids stand alone. Example: after the UID, the bytes 00
                                    // 01 xx xx give id 0, then id 1 with a maxLength read from xx
                                    // xx, ending exactly at the buffer end.
                                    int startPos = 5;
                                    while (startPos < bytes.length) {
                                        AttributeRequest item = new AttributeRequest();
                                        item.id = bytes[startPos++];
                                        if (item.id == 1 || item.id == 2 || item.id == 3) {
                                            if (startPos + 2 > bytes.length) {
                                                Log.i("GetNotificationAttributesCommand", "no max length field found");
                                                // A truncated length field drops the whole command;
                                                // because it stays unhandled, the buffer is saved so
                                                // the next write can complete it.
                                                attributes = null;
                                                break;
                                            }
                                            item.maxLength = HexUtil.readUnsigned(bytes, startPos, 2);
                                            startPos += 2;
                                        }
                                        attributes.attributeIds.add(item);
                                    }
                                }
                            }
                        }

                        // The parsed maxLength values are logged, but the reply below returns each
                        // stored value at its full length.
                        if (attributes != null) {
                            handled = true;
                            StringBuilder str = LogUtil.startBuilder("getNotificationAttributesCommand:");
                            String strContent = "";
                            strContent = strContent.concat(LogUtil.startBuilder("CommandID=").append(HexUtil.commandName(NotificationAttributesCommand.commandId)).append(";").toString());
                            strContent = strContent.concat(LogUtil.startBuilder("notificationUID=").append(attributes.notificationUid).append(";").toString());
                            strContent = strContent.concat("attributeIDs=");
                            for (AttributeRequest attribute : attributes.attributeIds) {
                                strContent = strContent.concat(LogUtil.startBuilder("<").append(attribute.toString()).append(">").toString());
                            }
                            Log.i("parseControlPoint", str.append(strContent).toString());

                            NotificationAttributesResponse response = new NotificationAttributesResponse();
                            response.notificationUid = attributes.notificationUid;

                            // Answers from the first notification with a matching UID; each
                            // requested id gets its stored value or, if that is absent, an entry
                            // with no value.
                            boolean bFound = false;
                            for (AncsNotification notification : notificationManager.notifications) {
                                if (notification.notificationUid == attributes.notificationUid) {
                                    bFound = true;
                                    for (AttributeRequest attribute : attributes.attributeIds) {
                                        NotificationAttribute item = notification.getAttribute(attribute.id);
                                        if (item != null) {
                                            response.addAttribute(item.id, item.value);
                                        } else {
                                            Log.i("parseControlPoint", "did not find the attribute");
                                            response.addAttribute(attribute.id, null);
                                        }
                                    }
                                    break;
                                }
                            }

                            // For an unknown UID every requested id is still answered, each with
                            // length 0, so the reply lists the same ids in the same order.
                            if (!bFound) {
                                Log.i("parseControlPoint", "!bFoundNoification");
                                for (AttributeRequest item : attributes.attributeIds) {
                                    response.addAttribute(item.id, null);
                                }
                            }

                            // Without a source no reply is sent, yet the command still counts as
                            // handled and the pending bytes are cleared.
                            if (notificationManager.source != null) {
                                // The size is the command byte, the 4-byte UID, 3 header bytes (id
                                // plus 2-byte length) per attribute, and the value lengths.
                                // Example: two attributes with values of 5 and 0 bytes give 1 + 4
                                // + 2*3 + 5 = 16 bytes.
                                int length = 1 + 4

                                        + (response.attributes.size() * (1 + 2)); // + value length
                                for (NotificationAttribute item : response.attributes) {
                                    if (item != null) {
                                        length += item.length;
                                    }
                                }
                                byte[] response_bytes = new byte[length];
                                response_bytes[0] = NotificationAttributesResponse.commandId;
                                HexUtil.writeUnsigned(response.notificationUid, response_bytes, 1, 4);
                                int startPos = 1 + 4;
                                // Each attribute is written as id, 2-byte length, then the value
                                // bytes; a null value writes length 0 and no bytes, which matches
                                // the size computed above.
                                for (NotificationAttribute item : response.attributes) {
                                    response_bytes[startPos++] = item.id;
                                    HexUtil.writeUnsigned(item.length, response_bytes, startPos, 2);
                                    startPos += 2;
                                    if (item.value != null) {
                                        System.arraycopy(item.value, 0, response_bytes, startPos, item.length);
                                        startPos += item.length;
                                    }
                                }

                                ((BridgeStatusChecker) notificationManager.source).bridge.gattClient.response(response_bytes);
                            }
                        }
                        break;

                    case 1:
                        AppAttributes appAttributes = null;
                        {
                            if (bytes.length > 0) {
                                commandId = bytes[0];
                                // The app identifier runs from byte 1 up to a NUL terminator;
                                // appIdentLength counts its bytes, and startPos ends just past the
                                // NUL.
                                if (commandId == AppAttributes.commandId) {
                                    appAttributes = new AppAttributes();
                                    String logReason = null;
                                    int appIdentLength = 0;
                                    int startPos = 1;
                                    while (startPos < bytes.length) {
                                        commandId = bytes[startPos++];
                                        if (commandId == '\0') {
                                            break;
                                        }
                                        appIdentLength++;
                                    }

                                    // A startPos equal to the length means the scan ran off the
                                    // end of the buffer, or the NUL was its last byte, and the
                                    // command is then treated as incomplete and kept pending.
                                    if (startPos != bytes.length) {
                                        byte[] ident_bytes = new byte[appIdentLength];
                                        System.arraycopy(bytes, 1, ident_bytes, 0, appIdentLength);
                                        appAttributes.appIdentifier = new String(ident_bytes);

                                        // Attributes start after the command byte, the identifier
                                        // and its NUL. Example: a 5-character identifier puts the
                                        // first attribute id at index 1 + 5 + 1 = 7.
                                        startPos = 1 + appAttributes.appIdentifier.length() + 1;
                                        while (startPos < bytes.length) {
                                            AttributeRequest item = new AttributeRequest();
                                            item.id = bytes[startPos++];
                                            // The same id rule applies as for notification
                                            // attributes: ids 1, 2 and 3 carry a 2-byte maximum
                                            // length.
                                            if (item.id == 1 || item.id == 2 || item.id == 3) {
                                                int newPos = startPos + 2;
                                                if (newPos > bytes.length) {
                                                    logReason = "no max length field found";
                                                    break;
                                                }

                                                item.maxLength = HexUtil.readUnsigned(bytes, startPos, 2);
                                                startPos = newPos;
                                            }

                                            appAttributes.attributeIds.add(item);
                                        }
                                    } else {
                                        logReason = "bad format:appIdentifier not completed";
                                    }

                                    // an incomplete command is dropped and kept as pending bytes
                                    if (logReason != null) {
                                        Log.i("GetAppAttributesCommand", logReason);
                                        appAttributes = null;
                                    }
                                }
                            }
                        }

                        if (appAttributes != null) {
                            handled = true;
                            StringBuilder str = LogUtil.startBuilder("getAppAttributesCommand:");
                            String strContent = "";
                            strContent = strContent.concat(LogUtil.startBuilder("appIdentifier=").append(appAttributes.appIdentifier).append(";").toString());
                            strContent = strContent.concat("attributeIDs=");
                            for (AttributeRequest attribute : appAttributes.attributeIds) {
                                strContent = strContent.concat(LogUtil.startBuilder("<").append(attribute.toString()).append(">").toString());
                            }
                            Log.i("parseControlPoint", str.append(strContent).toString());

                            AppAttributesResponse response = new AppAttributesResponse();
                            response.appIdentifier = appAttributes.appIdentifier;

                            boolean bFound = false;
                            // Records match on identifier, ignoring case. Within the matching
                            // record the last attribute with the requested id wins, since the
                            // inner loop does not stop at the first match.
                            for (NotificationRecord record : notificationManager.appRecords) {
                                Log.i("parseControlPoint", LogUtil.startBuilder("appIdentifier:").append(record.appIdentifier).toString());
                                if (record.appIdentifier.equalsIgnoreCase(appAttributes.appIdentifier)) {
                                    bFound = true;

                                    for (AttributeRequest attribute : appAttributes.attributeIds) {
                                        commandId = attribute.id;

                                        NotificationAttribute item = null;
                                        for (NotificationAttribute recordAttribute : record.attributes) {
                                            if (recordAttribute.id == commandId) {
                                                item = recordAttribute;
                                            }
                                        }
                                        if (item != null) {
                                            response.addAttribute(item.id, item.value);
                                        } else {
                                            Log.i("parseControlPoint", "did not find the appIdentifier attribute");
                                            response.addAttribute(attribute.id, null);
                                        }
                                    }
                                    break;
                                }
                            }

                            // With no record for the identifier, every requested id is returned
                            // with no value.
                            if (!bFound) {
                                Log.i("parseControlPoint", "!bFoundAppAttribute");
                                for (AttributeRequest item : appAttributes.attributeIds) {
                                    response.addAttribute(item.id, null);
                                }
                            }

                            if (notificationManager.source != null) {
                                // The size is the command byte, the identifier's characters, the
                                // NUL, 3 header bytes per attribute, and the values. Example: a
                                // 5-character identifier and one attribute with a 4-byte value
                                // give 1 + 5 + 1 + 3 + 4 = 14.
                                int length = 1 + response.appIdentifier.length() + 1

                                        + (response.attributes.size() * (1 + 2)); // + value length
                                for (NotificationAttribute item : response.attributes) {
                                    length += item.length;
                                }
                                byte[] response_bytes = new byte[length];
                                response_bytes[0] = AppAttributesResponse.commandId;
                                // The identifier is copied back as sent and followed by a 0
                                // terminator, then the attributes in the same id, length, value
                                // layout as the notification reply.
                                System.arraycopy(response.appIdentifier.getBytes(), 0, response_bytes, 1, response.appIdentifier.length());
                                int startPos = 1 + response.appIdentifier.length();
                                response_bytes[startPos++] = 0;
                                for (NotificationAttribute item : response.attributes) {
                                    response_bytes[startPos++] = item.id;
                                    HexUtil.writeUnsigned(item.length, response_bytes, startPos, 2);
                                    startPos += 2;
                                    if (item.value != null) {
                                        System.arraycopy(item.value, 0, response_bytes, startPos, item.length);
                                        startPos += item.length;
                                    }
                                }

                                ((BridgeStatusChecker) notificationManager.source).bridge.gattClient.response(response_bytes);
                            }
                        }
                        break;

                    case 2:
                        NotificationAction action = null;
                        {
                            if (bytes.length > 0) {
                                commandId = bytes[0];
                                // Needs 6 bytes: the command byte, the 4-byte UID, then the action
                                // id; any bytes past these are dropped when the buffer is cleared.
                                if (commandId == NotificationAction.commandId && bytes.length >= 6) {
                                    action = new NotificationAction();
                                    action.notificationUid = HexUtil.readUnsigned(bytes, 1, 4);
                                    action.actionId = bytes[5];
                                }
                            }
                        }

                        if (action != null) {
                            handled = true;
                            // Action id 0 is logged as positive and any other value as negative;
                            // callbacks receive the raw id.
                            Log.i("parseControlPoint", action.actionId == 0 ? "performNotificationAction:Positive" : "performNotificationAction:Negative");

                            int uid = action.notificationUid;

                            String sender = null;

                            AncsNotification target = null;
                            for (AncsNotification item : notificationManager.notifications) {
                                if (item.notificationUid == uid) {
                                    target = item;
                                    break;
                                }
                            }
                            if (target != null) {
                                // The sender passed to callbacks is the value of attribute id 0 of
                                // the matching notification, decoded with the platform charset. It
                                // stays null if the UID is unknown or that attribute is missing.
                                NotificationAttribute targetAttribute = target.getAttribute((byte) 0);
                                if (targetAttribute != null) {
                                    sender = new String(targetAttribute.value);
                                }
                            }

                            // Every registered NotificationCallback gets the action; with no
                            // source the command is still marked handled and dropped.
                            if (notificationManager.source != null) {
                                for (NotificationCallback callback : ((BridgeStatusChecker) notificationManager.source).bridge.callbacks) {
                                    callback.onNotificationAction(sender, action.actionId);
                                }
                            }
                        }
                        break;

                    default:
                        // Unknown command bytes are logged and marked handled, so they are not
                        // kept as pending bytes and cannot prefix later commands.
                        Log.i("parseControlPoint", LogUtil.startBuilder("discard:").append(HexUtil.toHex(bytes)).toString());
                        handled = true;
                        break;
                }

                // A handled command clears the buffer. An unhandled one stores a copy of the
                // joined bytes, so the next control point write is appended to them.
                if (handled) {
                    notificationManager.pendingBytes = null;
                } else {
                    notificationManager.pendingBytes = new byte[bytes.length];
                    System.arraycopy(bytes, 0, notificationManager.pendingBytes, 0, bytes.length);
                }
            }
        } else {
            // Without a listener nothing is parsed or kept, though the write was already
            // acknowledged above.
            Log.i("GATT Service", "# onCharacteristicWriteRequest # gattAncsServerCallback is null");
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        Log.i("GATT Service", "onConnectionStateChange status:" + status + " newState:" + newState);
        // On connect the device is recorded and both client configuration descriptors are reset to
        // null, so reads return no value until the central writes them. The bridge's
        // gattClient.subscribed is then called for the notification source with 1 directly,
        // without waiting for a descriptor write.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The same lock is taken on disconnect, so the device and descriptor resets from the
            // two states do not interleave.
            synchronized (service.lock) {
                service.connectedDevice = device;
                if (service.notificationSourceChar != null) {
                    BluetoothGattDescriptor notificationDescriptor = service.notificationSourceChar.getDescriptor(GattClient.CLIENT_CONFIG);
                    if (notificationDescriptor != null) {
                        notificationDescriptor.setValue(null);
                    }
                }
                if (service.dataSourceChar != null) {
                    BluetoothGattDescriptor dataDescriptor = service.dataSourceChar.getDescriptor(GattClient.CLIENT_CONFIG);
                    if (dataDescriptor != null) {
                        dataDescriptor.setValue(null);
                    }
                }

                if (service.notificationSourceChar != null) {
                    if (service.listener != null) {
                        ((GattListenerAdapter) service.listener).bridge.gattClient.subscribed(device, service.notificationSourceChar, (byte) 1);
                    }
                }
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Disconnect clears the device and resets the same descriptors, so a stored
            // subscription value does not carry into the next connection.
            synchronized (service.lock) {
                service.connectedDevice = null;

                if (service.notificationSourceChar != null) {
                    BluetoothGattDescriptor notificationDescriptor = service.notificationSourceChar.getDescriptor(GattClient.CLIENT_CONFIG);
                    if (notificationDescriptor != null) {
                        notificationDescriptor.setValue(null);
                    }
                }
                if (service.dataSourceChar != null) {
                    BluetoothGattDescriptor dataDescriptor = service.dataSourceChar.getDescriptor(GattClient.CLIENT_CONFIG);
                    if (dataDescriptor != null) {
                        dataDescriptor.setValue(null);
                    }
                }
            }
        }
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        Log.i("GATT Service", "onDescriptorReadRequest");
        // Returns the descriptor's stored value, which is null after a connection change until the
        // central writes it.
        service.server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, descriptor.getValue());
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean needResponse, int offset, byte[] value) {
        Log.i("GATT Service", LogUtil.startBuilder("onDescriptorWriteRequest # descriptor = ").append(descriptor.toString()).append(" # preparedWrite =  ").append(preparedWrite).append(" # responseNeeded = ").append(needResponse).toString());
        Log.i("GATT Service", "value = " + value.toString() + " offset = " + offset);
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, needResponse, offset, value);
        // An empty write leaves the previous value in place; only non-empty values are stored.
        if (value.length > 0) {
            descriptor.setValue(value);
        }
        // The reply echoes the written value and is sent only when the central asked for one.
        if (needResponse) {
            service.server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
        }
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        Log.i("GATT Service", "onExecuteWrite");
        // Prepared characteristic writes are already processed as they arrive, so execute and
        // cancel alike only get a success reply.
        service.server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        Log.i("GATT Service", "onMtuChanged");
        // Stores the usable payload size: 3 bytes of each ATT packet go to the opcode and handle,
        // so an MTU of 23 gives 20.
        service.mtu = mtu - 3;
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        Log.i("GATT Service", "onNotificationSent");
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        Log.i("GATT Service", "onServiceAdded");
        if (service != null) {
            // Only the main service's registration triggers setup; services added later, including
            // the device info service, pass through with only a log.
            if (service.getUuid().toString().equalsIgnoreCase("7905F431-B5CE-4E99-A40F-4B1E122D00D0")) {
                this.service.setupService();
                // On API 26 and later the device info service is added from this callback, after
                // the main service is registered, so the two addService calls do not overlap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.service.deviceInfoService != null && this.service.server != null) {
                    this.service.server.addService(this.service.deviceInfoService);
                }
            }
        }
    }

}
