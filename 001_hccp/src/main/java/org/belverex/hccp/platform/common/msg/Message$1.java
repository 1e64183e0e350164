package org.belverex.hccp.platform.common.msg;

/*synthetic*/ class Message$1 {
}
