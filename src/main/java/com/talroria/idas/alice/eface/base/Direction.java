/*
 * Lists the two directions an interface can take, sending or receiving; toString returns each
 * constant's Chinese label.
 */
package com.talroria.idas.alice.eface.base;

/**
 * 接口方向.
 */
public enum Direction
{
    Dir_Send("发送"), Dir_Recv("接收");

    private String msg;

    private Direction(String msg)
    {
        this.msg = msg;
    }

    public String toString() {
        return msg;
    }
}
