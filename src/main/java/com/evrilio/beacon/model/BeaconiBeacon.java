/*
 * Parses a raw BLE advertisement into the inherited BeaconInfo fields: a dashed 32-hex-digit UUID,
 * a 16-bit major and minor, a measured power and a beacon mode. The constructor tries two layouts.
 * Their four signature bytes start at offset 5 or at offset 6, so every later field in the second
 * layout sits one byte further along. A null record, or one that matches neither layout, sets only
 * the MAC address and the raw record.
 */
package com.evrilio.beacon.model;

/**
 * iBeacon 데이터
 *
 */
public class BeaconiBeacon extends BeaconInfo {
    /**
     * iBeacon 데이터 생성자
     * <p/>
     * BLE 스캔 시 얻은 데이터로 iBeacon의 정보를 가져와 구성하는 클래스
     * 표준 iBeacon 데이터의 Advertising Data 구조를 참고함
     *
     * @param macAddress 비콘의 MacAddress
     * @param recordBytes iBeacon Advertising Data
     */
    public BeaconiBeacon(String macAddress, byte[] recordBytes) {
        this.scanRecord = recordBytes;
        this.macAddress = macAddress;

        if (recordBytes != null) {
            // The length test makes index 29, the last byte this branch reads, valid before any
            // fixed offset is used.
            if (recordBytes.length > 29 &&
                    recordBytes[5] == (byte) 0x4C && recordBytes[6] == (byte) 0x00 &&
                    recordBytes[7] == (byte) 0x02 && recordBytes[8] == (byte) 0x15) {
                // Each %02x prints a Byte as two lowercase hex digits, treating negative bytes as
                // unsigned, so 0xAB gives "ab".
                this.UUID16 = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                        recordBytes[9], recordBytes[10], recordBytes[11], recordBytes[12],
                        recordBytes[13], recordBytes[14], recordBytes[15], recordBytes[16],
                        recordBytes[17], recordBytes[18], recordBytes[19], recordBytes[20],
                        recordBytes[21], recordBytes[22], recordBytes[23], recordBytes[24]
                );
                // Big-endian 16-bit value in which the masks strip each byte's sign extension. For
                // example, 0x01,0x2C gives 256+44=300, and 0xFF,0xFF gives 65535 rather than a
                // negative number.
                this.major = recordBytes[25] << 8 & 0xFF00 | recordBytes[26] & 0xFF;
                this.minor = recordBytes[27] << 8 & 0xFF00 | recordBytes[28] & 0xFF;
                // Kept as the signed byte, so 0xC5 becomes -59.
                this.measuredPower = recordBytes[29];

                // iBeaconConnectable check
                if (recordBytes.length > 38 &&
                        recordBytes[32] == (byte) 'H' && recordBytes[33] == (byte) 'a' &&
                        recordBytes[34] == (byte) 'n' && recordBytes[35] == (byte) 'a' &&
                        recordBytes[36] == (byte) 'B' && recordBytes[37] == (byte) 'e' &&
                        recordBytes[38] == (byte) 'e') {
                    // Chosen only when the seven bytes starting three past the power byte match
                    // the ASCII marker; the length guard keeps index 38 in range.
                    this.beaconMode = BeaconMode.iBeaconConnectable;
                } else {
                    this.beaconMode = BeaconMode.iBeacon;
                }

            } else if (recordBytes.length > 30 &&
                    recordBytes[6] == (byte) 0x4C && recordBytes[7] == (byte) 0x00 &&
                    recordBytes[8] == (byte) 0x02 && recordBytes[9] == (byte) 0x15) {
                // Same parse shifted by one byte, with the length check raised so that index 30
                // exists.
                this.UUID16 = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                        recordBytes[10], recordBytes[11], recordBytes[12], recordBytes[13],
                        recordBytes[14], recordBytes[15], recordBytes[16], recordBytes[17],
                        recordBytes[18], recordBytes[19], recordBytes[20], recordBytes[21],
                        recordBytes[22], recordBytes[23], recordBytes[24], recordBytes[25]
                );
                this.major = recordBytes[26] << 8 & 0xFF00 | recordBytes[27] & 0xFF;
                this.minor = recordBytes[28] << 8 & 0xFF00 | recordBytes[29] & 0xFF;
                this.measuredPower = recordBytes[30];

                // iBeaconConnectable check
                if (recordBytes.length > 39 &&
                        recordBytes[33] == (byte) 'H' && recordBytes[34] == (byte) 'a' &&
                        recordBytes[35] == (byte) 'n' && recordBytes[36] == (byte) 'a' &&
                        recordBytes[37] == (byte) 'B' && recordBytes[38] == (byte) 'e' &&
                        recordBytes[39] == (byte) 'e') {
                    this.beaconMode = BeaconMode.iBeaconConnectable;
                } else {
                    this.beaconMode = BeaconMode.iBeacon;
                }

            }
        }
    }
}
