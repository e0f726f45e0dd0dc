/*
 * Keeps one Netty TCP connection to a chat server and sends and receives messages over it. startup
 * builds a pipeline of PacketEncoder, PacketDecoder and MessageClientHandler. It then connects to
 * the address cached in the application, or, when none is cached, to one fetched over HTTP on a
 * background thread. Once connected, the channel handler stores the channel and sends a
 * ConnectRequestMessage with the token, and the server's reply sets isAuthConnected. Incoming
 * packets are converted and passed down a handler chain that ends at connectHandler. sendMessage
 * restarts the connection with backoff when the link is down.
 */
package com.neusoft.jfsl.message;

import android.util.Log;

import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.ChatIpPortRequest;
import com.neusoft.jfsl.api.response.ChatIpPortResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.message.model.ConnectRequestMessage;
import com.neusoft.jfsl.message.model.ConnectResponseMessage;
import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.StringUtils;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * 消息客户端
 */
public class NettyMessageClient implements SendMessageAgent {

    /** 日志使用的TAG */
    private static final String TAG = NettyMessageClient.class.getSimpleName();

    /** IOConnect 封装 */
    public ClientBootstrap bootstrap;
    /**
     * Saved by startup so that channelConnected and restart can reuse it.
     */
    private String token;
    /** Channel */
    private volatile Channel channel = null;

    /** Token是否合法 */
    private volatile boolean isAuthConnected = false;

    /**
     * Set by the constructor, reset or the HTTP lookup in startup; the cached-address branch of
     * startup connects without reading it.
     */
    private String serverIpAddr;

    private int serverPort;

    /**
     * Head of the handler chain; starts as connectHandler and is replaced each time
     * addMessageHandler puts a new handler in front.
     */
    private MessageHandler handler;

    /**
     * 连接通知Hander
     */
    private ConnectMessageHandler connectHandler;

    /**
     * 构造函数
     */
    public NettyMessageClient() {
        connectHandler = new ConnectMessageHandler();
        handler = connectHandler;
    }

    public NettyMessageClient(String ipAddr, int port) {
        this.serverIpAddr = ipAddr;
        this.serverPort = port;

        connectHandler = new ConnectMessageHandler();
        handler = connectHandler;
    }

    /**
     * 启动消息客户端
     */
    public void startup(String token) {
        Logger.d(TAG, "NettyMessageClient startup begin ................");

        this.token = token;

        // Create a new connection handler.
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool()));

        // Disables Nagle so small packets go out immediately, and enables TCP keepalive on the
        // socket.
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);

        // Outbound writes pass through the encoder; inbound bytes pass through the decoder and
        // then MessageClientHandler, which receives the decoded Packet objects.
        bootstrap.getPipeline().addLast("encoder", new PacketEncoder());
        bootstrap.getPipeline().addLast("decoder", new PacketDecoder());
        bootstrap.getPipeline().addLast("handler", new MessageClientHandler());

        final JfslApplication app = JfslApplication.getInstance();
        String tempAddr = app.getServerIP();
        String tempPort = app.getPort();
		// A cached server IP and port take priority; otherwise the address is looked up, which
		// requires the current user to have a district id.
		if (StringUtils.hasLength(tempAddr) && StringUtils.hasLength(tempPort)) {
			// 服务器地址验证
			if (!StringUtils.isIp(tempAddr)) {
				Log.e("NettyMessageClient", "serverAddr is invalid");
			} else {
				// connect is asynchronous, so the three second sleep gives channelConnected time
				// to store the channel and send the login request before startup returns. A
				// non-numeric port makes Integer.valueOf throw NumberFormatException.
				bootstrap.connect(new InetSocketAddress(tempAddr, Integer.valueOf(tempPort)));
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ex) {
					Logger.e(TAG, ex, ex.getMessage());
				}
				Logger.d(TAG, "NettyMessageClient startup end.(SERVER:" + tempAddr + "---PORT:" + tempPort + ")");
			}
		} else {
			String tempDistrictId = app.getCurrentUser().getDistrictId();
			if (StringUtils.hasLength(tempDistrictId)) {
				// 从服务端取得聊天服务器地址后连接
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on its own thread, so startup returns before the address is known
						// or any connection is attempted.
						ChatIpPortRequest request = new ChatIpPortRequest();
						request.setToken(app.getCurrentUser().getToken());
						ChatIpPortResponse response = null;
						try {
							// An HttpApiException is printed and leaves response null, which ends
							// the thread without connecting.
							response = DefaultHttpApiClient
									.getDefaulRestApiClient().execute(request);
						} catch (HttpApiException e1) {
							e1.printStackTrace();
						}
						if (response != null) {
							if (response.getCode() == 1) {
							} else {
								// An empty port or IP ends the lookup without connecting.
								if ("".equals(response.getChatAddr().getPort())
										|| "".equals(response.getChatAddr().getIp())) {
									Log.e("NettyMessageClient", "chatIpPort return empty");
									return;
								}
								if (StringUtils.hasLength(response.getChatAddr().getIp()) && StringUtils.hasLength(response.getChatAddr().getPort())) {
									// 服务器地址验证
									if (!StringUtils.isIp(response.getChatAddr().getIp())) {
										Log.e("demo_user", "serverAddr is invalid");
									} else {
										// The fetched address is stored both on this client and in
										// the application, so later startups take the cached
										// branch.
										serverPort = Integer.valueOf(response.getChatAddr().getPort());
										serverIpAddr = response.getChatAddr().getIp();
										bootstrap.connect(new InetSocketAddress(serverIpAddr, serverPort));
										app.setServerIP(serverIpAddr);
										app.setPort(String.valueOf(serverPort));
										try {
											Thread.sleep(3000);
										} catch (InterruptedException ex) {
											Logger.e(TAG, ex, ex.getMessage());
										}

										Logger.d(TAG, "NettyMessageClient startup end.(SERVER:" + serverIpAddr + "---PORT:" + serverPort + ")");
									}
								} else {
									Log.e("demo_user", "app info is null but serverAddr is empty or port is empty");
								}
							}
						}
						
					}
				}).start();
			}
		}

    }

    /**
     * 关闭消息客户端
     */
    public void shutdown() {
        // Copies and then clears the field first, so concurrent sends see no channel while it is
        // being closed.
        Channel current = channel;
        channel = null;
        if (current != null) {
            current.close();
        }
        if (bootstrap != null) {
            // Releases the thread pools created in startup, after which this bootstrap cannot be
            // used again; startup always builds a fresh one.
            bootstrap.releaseExternalResources();
            bootstrap.shutdown();
        }
        Log.e(TAG, "chat server shutdown");
    }

    /**
     * 服务端断开时功能重启
     */
    public void restart(String token) {
        // Shuts down even when there is no district id, but reconnects only when one exists;
        // without a district id the client stays down, even if an address is cached.
        JfslApplication app = JfslApplication.getInstance();
        String districtId = app.getCurrentUser().getDistrictId();
        shutdown();
        if(StringUtils.hasLength(districtId)) {
        	startup(token);
        }
    }

    /**
     * 向服务端发送消息<br>
     * <br>
     * 
     * @param message
     *            要发送的消息
     * @throws SendMessageException
     *             发送消息时发生异常
     */
    @Override
    public void sendMessage(Message message) throws SendMessageException {
        // Allows one send or reconnect sequence at a time; sendHeatBeatMessage holds the same
        // lock.
        synchronized (this) {
			// 只要在已登录的情况下
			if (isAuthConnected) {
				// 发送失败时重新连接服务器重新发送
				if (sendMessageWithUntry(message)) {
					return;
				}
			}

			// Up to three reconnect attempts, waiting 0, 3000 and 6000 ms before each; a send
			// follows a restart only once the server has accepted the login and set
			// isAuthConnected.
			boolean isSuccess = false;
			for (int retry = 0; retry < 3; retry++) {
				// 退避延时后重新连接
				try {
					Thread.sleep(retry * 3000);
				} catch (InterruptedException ex) {
					Logger.e(TAG, ex, ex.getMessage());
				}
				this.restart(token);

				if (isAuthConnected) {
					// 发送失败时重新连接服务器重新发送
					if (sendMessageWithUntry(message)) {
						isSuccess = true;
						break;
					}
				}
			}
			// All three attempts failed, either because the login was not confirmed or because the
			// channel was not writable.
			if (!isSuccess) {
				throw new SendMessageException("Can't connect to server.");
			}
		}
    }

    /**
     * Writes without retrying. It returns false and sends nothing when the channel is missing,
     * disconnected or not writable. It returns true once the write is queued, before the server
     * has received it. Conversion throws IllegalArgumentException for an unregistered message
     * class.
     */
    private boolean sendMessageWithUntry(Message message) {
        boolean result = false;

        // 向服务端发送消息
		Channel current = channel;
		if (current != null && current.isConnected() && current.isWritable()) {
			// 发送消息
			Packet packet = MessageConvertUtils.convert(message);

			current.write(packet);

			result = true;

			Logger.d(TAG, "发送消息：TYPE(" + packet.getType() + ") NO(" + packet.getNo() + ") JSON(" + packet.getJsonData() + ")");
		}

        return result;
    }

    /**
     * Tries once directly, then after one restart tries a second time. Any failure, including the
     * SendMessageException thrown here, is caught and only logged, so callers never see it.
     */
    public void sendHeatBeatMessage() {
        synchronized (this) {

            try {
				// 发送失败时重新连接服务器重新发送
				if (!sendBeatPacket()) {
					// The second attempt succeeds only if startup has already set a channel by the
					// time it returns.
					this.restart(token);
					// 发送失败时重新连接服务器重新发送
					if (!sendBeatPacket()) {
						throw new SendMessageException("Can't connect to server." + this.serverIpAddr + " : " + this.serverPort);
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, e, e.getMessage());
			}
		}
    }

    /**
     * 发送心跳包
     */
    private boolean sendBeatPacket() {
        boolean result = false;
        Channel current = channel;
        // Sends a fixed four-byte frame as a raw ChannelBuffer instead of a converted Packet;
        // returns false without sending when the channel is unusable.
        if (current != null && current.isConnected() && current.isWritable()) {
            byte[] heatBeatPacket = { (byte) 0xFF, 0x00, 0x00, 0x03 };
            Logger.d(TAG, "Send Heart beat ..... ");
            ChannelBuffer buf = ChannelBuffers.buffer(heatBeatPacket.length);
            buf.writeBytes(heatBeatPacket);
            current.write(buf);
            result = true;
        }
        return result;
    }

    /**
     * 消息处理<br>
     * <br>
     * 
     * @param packet
     *            收到的消息数据包
     */
    public void handleRecievePacket(Packet packet) {
        // Registration is checked first because convert throws for an unknown type and no; unknown
        // packets are logged and dropped.
        if (handler != null) {
            // 未知的消息类型
            if (MessageConvertUtils.hasRegistered(packet.getType(), packet.getNo())) {
                handler.handleMessage(MessageConvertUtils.convert(packet));
            } else {
                Logger.e(TAG, "The packet is not avliad.");
            }
        }
    }

    /**
     * Pushes the new handler onto the front of the chain and makes the previous head its
     * successor. The handler added last sees messages first, and connectHandler, set in the
     * constructor, stays at the end.
     */
    public void addMessageHandler(MessageHandler handler) {
        if (this.handler == null) {
            this.handler = handler;
        } else {

            handler.setSuccessor(this.handler);
            this.handler = handler;
        }
    }

    /**
     * Listeners hear every ConnectResponseMessage, whether or not the login was accepted.
     */
    public void addConntectResponseListener(MessageListener<ConnectResponseMessage> listener) {
        connectHandler.addListener(listener);
    }

    /**
     * 设置连接终端地址
     * 
     * @param addr
     * @param port
     */
    public void reset(String addr, int port) {
        this.serverIpAddr = addr;
        this.serverPort = port;
    }

    public ConnectMessageHandler getConnectionHandler() {
        return connectHandler;
    }

    /**
     * 发送登录请求消息
     */
    public void sendConnectionRequestMessage() {
        // Uses the current user's token from the application, not the token saved by startup, and
        // sends once with no retry.
        ConnectRequestMessage request = new ConnectRequestMessage();
        JfslApplication app = JfslApplication.getInstance();
        request.setToken(app.getCurrentUser().getToken());
        sendMessageWithUntry(request);
    }

    /**
     * 连接响应消息处理器内部类
     */
    private class ConnectMessageHandler extends AbstractMessageHandler<ConnectResponseMessage> {

        /**
         * Handles only ConnectResponseMessage; anything else goes to the successor via skip.
         */
        @Override
        public void handleMessage(Message message) {
            Logger.d(TAG, "ConnectMessageHandler#handleMessage(Message message)");
            if (message instanceof ConnectResponseMessage) {
                handleConnectMessage((ConnectResponseMessage) message);
            } else {
                skip(message);
            }
        }

        public void handleConnectMessage(ConnectResponseMessage message) {
            Logger.d(TAG, "ConnectResponseMessage " + message.getClientId());
            Logger.d(TAG, "Server connection is avalid ..........");
            // A client id of -1 clears isAuthConnected and any other id sets it; sendMessage
            // checks this flag before writing.
            if (message.getClientId() != -1) {
                isAuthConnected = true;
            } else {
                isAuthConnected = false;
            }
            notifyListener(message);
        }

    }

    /**
     * 客户端处理器内部类
     */
    class MessageClientHandler extends SimpleChannelUpstreamHandler {

        /**
         * 
         * @see org.jboss.netty.channel.SimpleChannelUpstreamHandler#channelOpen(org.jboss.netty.channel.ChannelHandlerContext,
         *      org.jboss.netty.channel.ChannelStateEvent)
         */
        @Override
        public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            Logger.d(TAG, "MessageClientHandler channelOpen ................");
            super.channelOpen(ctx, e);
        }

        /**
         * 
         * @see org.jboss.netty.channel.SimpleChannelUpstreamHandler#channelConnected(org.jboss.netty.channel.ChannelHandlerContext,
         *      org.jboss.netty.channel.ChannelStateEvent)
         */
        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            Logger.d(TAG, "MessageClientHandler channelConnected ........ ..");
            super.channelConnected(ctx, e);

            // Storing the channel here is what makes sendMessageWithUntry usable; the login
            // request follows at once with the saved token.
            channel = e.getChannel();

            // 连接成功后 发送登录请求消息
            ConnectRequestMessage request = new ConnectRequestMessage();
            request.setToken(token);
            sendMessageWithUntry(request);
        }

        /**
         * 
         * @see org.jboss.netty.channel.SimpleChannelUpstreamHandler#channelDisconnected(org.jboss.netty.channel.ChannelHandlerContext,
         *      org.jboss.netty.channel.ChannelStateEvent)
         */
        @Override
        public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            Logger.d(TAG, "MessageClientHandler channelDisconnected ........");
            // 连接断开 Token失效
            isAuthConnected = false;
            super.channelDisconnected(ctx, e);
        }

        /**
         * 
         * @see org.jboss.netty.channel.SimpleChannelUpstreamHandler#channelClosed(org.jboss.netty.channel.ChannelHandlerContext,
         *      org.jboss.netty.channel.ChannelStateEvent)
         */
        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            Logger.d(TAG, "MessageClientHandler channelClosed ..............");
            isAuthConnected = false;

            super.channelClosed(ctx, e);
        }

        /**
         * 
         * @see org.jboss.netty.channel.SimpleChannelUpstreamHandler#messageReceived(org.jboss.netty.channel.ChannelHandlerContext,
         *      org.jboss.netty.channel.MessageEvent)
         */
        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
            Logger.d(TAG, "MessageClientHandler messageReceived  ...........");
            // FilePacket is tested before Packet because it is a subclass and would otherwise take
            // the JSON logging path.
            if (e.getMessage() instanceof FilePacket) {
                FilePacket filePacket = (FilePacket) e.getMessage();

                Logger.d(TAG, "接收消息：TYPE(" + filePacket.getType() + ") No(" + filePacket.getNo() + ") DATA(" + filePacket.getBody() + ")");
                handleRecievePacket(filePacket);
            } else if (e.getMessage() instanceof Packet) {
                Packet packet = (Packet) e.getMessage();

                Logger.d(TAG,
                        "接收消息：TYPE(" + packet.getType() + ") No(" + packet.getNo() + ") JSON(" + packet.getJsonData() + "==" + packet.getBody()
                                + ")");
                handleRecievePacket(packet);
            } else {
                Logger.d(TAG, "The packet can't be processed.(" + e.getMessage().getClass().getName() + ")");
            }
            // Passes the event on to any later upstream handler.
            super.messageReceived(ctx, e);
        }

        /**
         * 
         * @see org.jboss.netty.channel.SimpleChannelUpstreamHandler#exceptionCaught(org.jboss.netty.channel.ChannelHandlerContext,
         *      org.jboss.netty.channel.ExceptionEvent)
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
            // Only logs the cause; it neither closes the channel nor clears isAuthConnected.
            Logger.e(TAG, e.getCause(), "Network Error : " + e.getCause().getMessage());
        }

    }
    

}
