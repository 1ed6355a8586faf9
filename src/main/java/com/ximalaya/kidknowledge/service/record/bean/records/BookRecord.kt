/*
 * Marks book records, which must supply a server-adapted JSON form.
 */
package com.ximalaya.kidknowledge.service.record.bean.records

interface BookRecord : ServerRecordAdapterInterface
