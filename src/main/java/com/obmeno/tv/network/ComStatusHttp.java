package com.obmeno.tv.network;

// Status HTTP associado a uma resposta.
public interface ComStatusHttp {
    /**
     * Boxed Integer: null means no status is recorded.
     */
    Integer getHttpStatus();

    void setHttpStatus(Integer httpStatus);
}
