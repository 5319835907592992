package com.gartalin.client.connection.ssh;

import net.schmizz.sshj.transport.NegotiatedAlgorithms;
import net.schmizz.sshj.transport.verification.AlgorithmsVerifier;

public class FSIAlgorithmsVerifier implements AlgorithmsVerifier
{
    /**
     * Verify negotiated algorithms.
     *
     * @param negotiated
     *            The algorithms as negotiated between client and server.
     * @return If the negotiated algorithms are agreeable and the transport
     *         should proceed.
     */
    @Override
    public boolean verify(final NegotiatedAlgorithms negotiated)
    {
        System.out.println(negotiated.toString());
        
        return false;
    }
}
