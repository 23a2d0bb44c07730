/*
 * Base for a UDP endpoint that runs one receive thread and one send thread over a single
 * DatagramSocket. open binds the socket with broadcast enabled and starts both threads. Subclasses
 * get each incoming packet through handlePacket on the receive thread. They send by calling
 * enqueue, which passes Datagram objects to the send thread through an unbounded blocking queue.
 * Both loops run forever and pause 1 ms after an error before continuing.
 */
package xpod.longtooth;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

abstract class DatagramSocketBase {
    private DatagramSocket socket ;
    private LinkedBlockingQueue<Datagram> queue;
    private SendThread sendThread;
    private ReceiveThread receiveThread;


    DatagramSocketBase() {
        queue = new LinkedBlockingQueue<Datagram>();
        sendThread = new SendThread();
        receiveThread = new ReceiveThread();
    }

    /**
     * A Thread can be started only once, so a second call closes the old socket and binds a new
     * one, then throws IllegalThreadStateException when it restarts the receive thread.
     */
    final void open(InetSocketAddress address) throws SocketException {
        if (socket != null) socket.close();
        socket = new DatagramSocket(address);
        socket.setBroadcast(true);

        receiveThread.start();
        sendThread.start();
    }

    final void enqueue(Datagram datagram) {
        try {
            // The queue has no capacity bound, so put never waits for space; datagrams queued
            // before open wait until the send thread starts.
            queue.put(datagram);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs on the receive thread. data is the packet's own array, which is swapped out afterwards
     * and not reused, so the subclass may keep it.
     */
    abstract void handlePacket(byte[] data, int length, SocketAddress address);

    final class ReceiveThread extends Thread {

        public final void run() {

            byte[] buf = new byte[1400];
            DatagramPacket packet = new DatagramPacket(buf, 1400);
            while (true)
            {
                try {
                    socket.receive(packet);
                    System.out.println("UDPSocket recv:" + packet.getSocketAddress() + "," + packet.getLength());
                    handlePacket(packet.getData(), packet.getLength(), packet.getSocketAddress());
                    // setData swaps in a fresh array and resets the length to 1400. Without it,
                    // the next receive would be capped at the previous packet's length and would
                    // overwrite data already passed to handlePacket.
                    packet.setData(new byte[1400]);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The pause keeps a failing socket, such as a closed one, from spinning
                        // the CPU.
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }

    }
    
    final class SendThread extends Thread {

        public final void run() {
            while(true)
            {
                try {
                    // take blocks until a datagram is queued; if the send fails, that datagram is
                    // dropped without retry.
                    Datagram datagram = queue.take();
                    DatagramPacket packet = new DatagramPacket(datagram.getData(), datagram.getOffset(), datagram.getLength(), datagram.getAddress());
                    socket.send(packet);
                } catch (Exception e) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

    }



}
