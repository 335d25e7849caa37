package com.obmeno.tv.network

// Status HTTP associado a uma resposta.
interface ComStatusHttp {
    /**
     * Boxed Integer: null means no status is recorded.
     */
    var httpStatus: Int?
}
