/*
 * Three outcomes a runtime permission lookup can report.
 */
package com.my.true8.runtimepermissions;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
