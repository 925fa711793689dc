/*
 * Stand-in for the cable modem, a device these machines lack. Plain JDK: an HTTP server on
 * 127.0.0.1:8081 answering the SOAP actions the app sends to /HNAP1, with the modem's state kept
 * in memory and loaded from a data file (stubs/modem/modem.xml unless a run or a test gives its
 * own). It also serves the LocalSpeedTest port and, on 127.0.0.1:8082 under /speedtest, the
 * internet speed test's download and upload, both at the Wi-Fi link speed. Written from the app's
 * own requests and parsers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Modem {

    public static final int PORT = 8081;
    /** Port of the internet speed test's server. */
    public static final int SPEED_TEST_PORT = 8082;
    public static final File DEFAULT_DATA = new File("stubs/modem/modem.xml");
    /** Bytes of the internet speed test's download, about the size of that file on real servers. */
    public static final int DOWNLOAD_SIZE = 7900 * 1000;
    /** Receive buffer of the speed-test ports: a Wi-Fi link holds next to nothing. */
    private static final int RECEIVE_BUFFER = 8 * 1024;
    /**
     * The link's round trip: the app times a download from its headers, and the body only flows
     * once TCP's first window has been acknowledged.
     */
    private static final long ROUND_TRIP_MS = 30;
    /** Bytes this machine's loopback connections hold for a writer, measured once. */
    private static long loopbackBuffer = -1;

    public String user;
    public String password;
    public String linkedRadio;
    public int linkSpeed;
    public boolean internetUp;
    public boolean hotspotSupported;
    public final Map<String, Radio> radios = new LinkedHashMap<>();
    public final List<Map<String, String>> clients = new ArrayList<>();
    public final List<Map<String, String>> hotspotClients = new ArrayList<>();
    public final List<Map<String, String>> neighbors = new ArrayList<>();
    /** Request bodies by action, in arrival order, so a test can see what the app sent. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Actions answered without their result element, as a gateway that is not this modem may answer. */
    public final List<String> withoutResult = new ArrayList<>();

    private HttpServer server;
    private ExecutorService executor;
    private ServerSocket speedTestSocket;
    private ServerSocket internetSpeedTestSocket;

    public static class Radio {
        public String id;
        /** 2 for 2.4 GHz, 5 for 5 GHz, as in GetWLanRadios. */
        public int frequency;
        public List<String> modes;
        public List<String> securityTypes;
        public List<String> encryptions;
        /** Channels per width: 20 in Channels, 40 in WideChannels, 80 in WideChannels_80. */
        public final Map<Integer, List<Integer>> channels = new LinkedHashMap<>();
        public boolean enabled;
        public String mode;
        public String mac;
        public String ssid;
        public boolean ssidBroadcast;
        public int channelWidth;
        /** 0 is auto. */
        public int channel;
        public int currentChannel;
        public int currentChannelWidth;
        public String securityType;
        public String encryption;
        public String key;
        /** Per channel and width: channel, width, Wi-Fi and non-Wi-Fi interference, capacity. */
        public final List<int[]> channelStates = new ArrayList<>();

        int[] state(int channel, int width) {
            for (int[] state : channelStates) {
                if (state[0] == channel && state[1] == width) {
                    return state;
                }
            }
            return null;
        }

        /**
         * A channel of 0 lets the modem pick the channel of that width with the least Wi-Fi
         * interference.
         */
        void useChannel(int newChannel, int width) {
            channel = newChannel;
            channelWidth = width;
            currentChannelWidth = width;
            currentChannel = newChannel;
            if (newChannel == 0) {
                int[] best = null;
                for (int[] state : channelStates) {
                    if (state[1] == width && (best == null || state[2] < best[2])) {
                        best = state;
                    }
                }
                if (best != null) {
                    currentChannel = best[0];
                }
            }
        }
    }

    public Modem(File data) throws Exception {
        Element modem = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
        user = modem.getAttribute("user");
        password = modem.getAttribute("password");
        linkedRadio = modem.getAttribute("linkedRadio");
        linkSpeed = Integer.parseInt(modem.getAttribute("linkSpeed"));
        internetUp = Boolean.parseBoolean(modem.getAttribute("internetUp"));
        hotspotSupported = Boolean.parseBoolean(modem.getAttribute("hotspotSupported"));
        NodeList radioElements = modem.getElementsByTagName("radio");
        for (int i = 0; i < radioElements.getLength(); i++) {
            Element e = (Element) radioElements.item(i);
            Radio radio = new Radio();
            radio.id = e.getAttribute("id");
            radio.frequency = Integer.parseInt(e.getAttribute("frequency"));
            radio.modes = words(e.getAttribute("modes"));
            radio.securityTypes = words(e.getAttribute("securityTypes"));
            radio.encryptions = words(e.getAttribute("encryptions"));
            for (int width : new int[]{20, 40, 80}) {
                List<Integer> list = new ArrayList<>();
                for (String channel : words(e.getAttribute("channels" + width))) {
                    list.add(Integer.parseInt(channel));
                }
                radio.channels.put(width, list);
            }
            radio.enabled = Boolean.parseBoolean(e.getAttribute("enabled"));
            radio.mode = e.getAttribute("mode");
            radio.mac = e.getAttribute("mac");
            radio.ssid = e.getAttribute("ssid");
            radio.ssidBroadcast = Boolean.parseBoolean(e.getAttribute("ssidBroadcast"));
            radio.channelWidth = Integer.parseInt(e.getAttribute("channelWidth"));
            radio.channel = Integer.parseInt(e.getAttribute("channel"));
            radio.currentChannel = Integer.parseInt(e.getAttribute("currentChannel"));
            radio.currentChannelWidth = Integer.parseInt(e.getAttribute("currentChannelWidth"));
            radio.securityType = e.getAttribute("securityType");
            radio.encryption = e.getAttribute("encryption");
            radio.key = e.getAttribute("key");
            NodeList states = e.getElementsByTagName("channel");
            for (int j = 0; j < states.getLength(); j++) {
                Element s = (Element) states.item(j);
                radio.channelStates.add(new int[]{Integer.parseInt(s.getAttribute("number")),
                        Integer.parseInt(s.getAttribute("width")), Integer.parseInt(s.getAttribute("wifi")),
                        Integer.parseInt(s.getAttribute("nonWifi")), Integer.parseInt(s.getAttribute("capacity"))});
            }
            radios.put(radio.id, radio);
        }
        readAll(modem, "client", clients);
        readAll(modem, "hotspotClient", hotspotClients);
        readAll(modem, "neighbor", neighbors);
    }

    private static List<String> words(String text) {
        return text.trim().isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(text.trim().split("\\s+")));
    }

    private static void readAll(Element modem, String tag, List<Map<String, String>> into) {
        NodeList elements = modem.getElementsByTagName(tag);
        for (int i = 0; i < elements.getLength(); i++) {
            Element e = (Element) elements.item(i);
            Map<String, String> item = new LinkedHashMap<>();
            for (int j = 0; j < e.getAttributes().getLength(); j++) {
                item.put(e.getAttributes().item(j).getNodeName(), e.getAttributes().item(j).getNodeValue());
            }
            into.add(item);
        }
    }

    public Modem start() throws IOException {
        if (loopbackBuffer < 0) {
            loopbackBuffer = measureLoopbackBuffer();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/HNAP1", this::serveSoap);
        server.start();
        final ServerSocket socket = listen(SPEED_TEST_PORT);
        internetSpeedTestSocket = socket;
        executor.execute(() -> accept(socket, this::serveSpeedTest));
        return this;
    }

    public synchronized void stop() throws IOException {
        server.stop(0);
        internetSpeedTestSocket.close();
        executor.shutdownNow();
        closeSpeedTestPort();
    }

    private void serveSoap(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
        String action = soapAction == null ? "" : soapAction.replace("\"", "");
        action = action.substring(action.lastIndexOf('/') + 1);
        String reply;
        synchronized (this) {
            if (!loggedIn(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            requests.add(action + ":" + body);
            reply = answer(action, body);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean loggedIn(String authorization) {
        if (authorization == null || !authorization.trim().startsWith("Basic ")) {
            return false;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.trim().substring(6)),
                    StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            // not one plain Base64 token, e.g. wrapped over lines
            return false;
        }
        return credentials.equals(user + ":" + password);
    }

    /**
     * Answers one action: its result code, then its data elements.
     */
    private String answer(String action, String body) {
        // the parameters are the children of the action element; a self-closed one has none
        Matcher element = Pattern.compile("<" + action + "\\b[^>]*?(/>|>(.*?)</" + action + ">)", Pattern.DOTALL).matcher(body);
        body = element.find() && element.group(2) != null ? element.group(2) : "";
        Radio radio = radios.get(param(body, "RadioID"));
        StringBuilder data = new StringBuilder();
        String result = "OK";
        switch (action) {
            case "GetWLanRadios":
                data.append("<RadioInfos>");
                for (Radio r : radios.values()) {
                    data.append("<RadioInfo>").append(el("RadioID", r.id)).append(el("Frequency", r.frequency))
                            .append(list("SupportedModes", "string", r.modes)).append(list("Channels", "int", r.channels.get(20)))
                            .append("<WideChannels>");
                    for (int channel : r.channels.get(40)) {
                        data.append("<WideChannel>").append(el("Channel", channel)).append("</WideChannel>");
                    }
                    data.append("</WideChannels>");
                    // a radio without 80 MHz channels has no WideChannels_80: the app takes the
                    // element itself as 80 MHz support
                    if (!r.channels.get(80).isEmpty()) {
                        data.append("<WideChannels_80>");
                        for (int channel : r.channels.get(80)) {
                            data.append(el("string", channel == 0 ? "0" : channel + "/80"));
                        }
                        data.append("</WideChannels_80>");
                    }
                    data.append("<SupportedSecurity>");
                    for (String type : r.securityTypes) {
                        data.append("<SecurityInfo>").append(el("SecurityType", type))
                                .append(list("Encryptions", "string", r.encryptions)).append("</SecurityInfo>");
                    }
                    data.append("</SupportedSecurity></RadioInfo>");
                }
                data.append("</RadioInfos>");
                break;
            case "GetDeviceLinkSpeed":
                data.append(el("RadioID", linkedRadio)).append(el("LinkSpeed", linkSpeed));
                break;
            case "GetInternetStatus":
                result = internetUp ? "OK" : "ERROR";
                break;
            case "GetConnectedDevices":
                clients(data, clients);
                break;
            case "GetHotspotDevices":
                if (hotspotSupported) {
                    clients(data, hotspotClients);
                } else {
                    result = "ERROR_HOTSPOT_NOT_SUPPORTED";
                }
                break;
            case "GetNeighborAP":
                data.append("<NeighborAPInfos>");
                for (Map<String, String> ap : neighbors) {
                    data.append("<NeighborAPInfo>").append(optional("APNetworkName", ap.get("name")))
                            .append(optional("APChannel", ap.get("channel"))).append(optional("APRSSI", ap.get("rssi")))
                            .append(optional("APSecurityType", ap.get("security")))
                            .append(optional("APChannelWidth", ap.get("width"))).append("</NeighborAPInfo>");
                }
                data.append("</NeighborAPInfos>");
                break;
            case "SetNewLoginUsername":
                if (param(body, "Username") == null) {
                    result = "ERROR";
                } else {
                    user = param(body, "Username");
                }
                break;
            case "SetNewLoginPassword":
                if (param(body, "Password") == null) {
                    result = "ERROR";
                } else {
                    password = param(body, "Password");
                }
                break;
            // Reboot here only answers with a result of Reboot. The state in memory, the SOAP
            // server and any open speed-test port all stay as they were, whereas a real modem
            // would restart and drop its connections.
            case "Reboot":
                result = "Reboot";
                break;
            case "LocalSpeedTest":
                result = localSpeedTest(param(body, "Status"), data);
                break;
            default:
                result = radio == null ? "ERROR" : answerRadio(action, radio, body, data);
                break;
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + "Response xmlns=\"http://purenetworks.com/HNAP1/\">"
                + (withoutResult.contains(action) ? "" : el(action + "Result", result))
                + data + "</" + action + "Response></soap:Body></soap:Envelope>";
    }

    /**
     * The actions about one radio, named by the request's RadioID.
     */
    private String answerRadio(String action, Radio radio, String body, StringBuilder data) {
        switch (action) {
            case "GetWLanRadioSettings":
                data.append(el("Enabled", radio.enabled)).append(el("Mode", radio.mode)).append(el("MacAddress", radio.mac))
                        .append(el("SSID", radio.ssid)).append(el("SSIDBroadcast", radio.ssidBroadcast))
                        .append(el("ChannelWidth", radio.channelWidth)).append(el("Channel", radio.channel))
                        .append(el("CurrentChannel", radio.currentChannel))
                        .append(el("CurrentChannelWidth", radio.currentChannelWidth));
                return "OK";
            case "GetWLanRadioSecurity":
                data.append(el("Enabled", true)).append(el("Type", radio.securityType))
                        .append(el("Encryption", radio.encryption)).append(el("Key", radio.key));
                return "OK";
            case "GetWLanRadioState":
                int[] current = radio.state(radio.currentChannel, radio.currentChannelWidth);
                if (current != null) {
                    data.append(el("WiFiInterference", current[2])).append(el("AvailableCapacity", current[4]));
                }
                return "OK";
            case "GetWiFiChannelInterference":
                data.append("<ChannelInterferenceInfos>");
                for (int[] state : radio.channelStates) {
                    data.append("<ChannelInterferenceInfo>").append(el("Channel", state[0]))
                            .append(el("Bandwidth", state[1] + "MHz")).append(el("WiFiInterference", state[2]))
                            .append(el("NonWiFiInterference", state[3])).append("</ChannelInterferenceInfo>");
                }
                data.append("</ChannelInterferenceInfos>");
                return "OK";
            case "GetWiFiChannelCapacity":
                data.append("<ChannelCapacityInfos>");
                for (int[] state : radio.channelStates) {
                    data.append("<ChannelCapacityInfo>").append(el("Channel", state[0]))
                            .append(el("Bandwidth", state[1] + "MHz")).append(el("AvailableCapacity", state[4]))
                            .append("</ChannelCapacityInfo>");
                }
                data.append("</ChannelCapacityInfos>");
                return "OK";
            case "SetWLanRadioSettings":
                int channel = Integer.parseInt(param(body, "Channel"));
                int width = Integer.parseInt(param(body, "ChannelWidth"));
                List<Integer> allowed = radio.channels.get(width);
                if (allowed == null || allowed.isEmpty()) {
                    allowed = radio.channels.get(20);
                }
                if (channel != 0 && !allowed.contains(channel)) {
                    return "ERROR_BAD_CHANNEL";
                }
                radio.enabled = Boolean.parseBoolean(param(body, "Enabled"));
                radio.mode = param(body, "Mode");
                radio.ssid = param(body, "SSID");
                radio.ssidBroadcast = Boolean.parseBoolean(param(body, "SSIDBroadcast"));
                radio.useChannel(channel, width);
                return "OK";
            case "SetWLanRadioSecurity":
                radio.securityType = param(body, "Type");
                radio.encryption = param(body, "Encryption");
                radio.key = param(body, "Key");
                return "OK";
            case "SetWiFiOptimization":
                radio.mode = param(body, "Mode");
                radio.securityType = param(body, "Type");
                radio.encryption = param(body, "Encryption");
                radio.key = param(body, "Key");
                radio.useChannel(Integer.parseInt(param(body, "Channel")), Integer.parseInt(param(body, "ChannelWidth")));
                return "OK";
            // RestartDriver only answers OK and changes nothing, so any radio settings set earlier
            // are already in effect without it.
            case "RestartDriver":
                return "OK";
            default:
                return "ERROR";
        }
    }

    private static void clients(StringBuilder data, List<Map<String, String>> list) {
        data.append("<ConnectedClients>");
        for (Map<String, String> client : list) {
            data.append("<ConnectedClient>").append(optional("DeviceName", client.get("name")))
                    .append(optional("IpAddress", client.get("ip"))).append(optional("MacAddress", client.get("mac")))
                    .append(optional("RSSI", client.get("rssi"))).append(optional("LinkSpeed", client.get("linkSpeed")))
                    .append("</ConnectedClient>");
        }
        data.append("</ConnectedClients>");
    }

    /**
     * The text of a request parameter, read by element name.
     */
    static String param(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    private static String el(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static String optional(String name, String value) {
        return value == null ? "" : el(name, value);
    }

    private static String list(String name, String item, List<?> values) {
        StringBuilder b = new StringBuilder("<" + name + ">");
        for (Object value : values) {
            b.append(el(item, value));
        }
        return b.append("</").append(name).append(">").toString();
    }

    /**
     * Status start opens the test port on 127.0.0.1 and answers it; stop closes it.
     */
    private String localSpeedTest(String status, StringBuilder data) {
        try {
            if ("start".equals(status)) {
                if (speedTestSocket == null) {
                    final ServerSocket socket = listen(0);
                    speedTestSocket = socket;
                    executor.execute(() -> accept(socket, this::speedTest));
                }
                data.append(el("Port", speedTestSocket.getLocalPort()));
                return "OK";
            } else if ("stop".equals(status)) {
                closeSpeedTestPort();
                return "OK";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "ERROR";
    }

    private void closeSpeedTestPort() throws IOException {
        if (speedTestSocket != null) {
            speedTestSocket.close();
            speedTestSocket = null;
        }
    }

    /**
     * A server socket on 127.0.0.1 whose small receive buffer keeps uploads at the link speed.
     */
    private static ServerSocket listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReceiveBufferSize(RECEIVE_BUFFER);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5);
        return socket;
    }

    private void accept(ServerSocket socket, Consumer<Socket> handler) {
        try {
            while (true) {
                final Socket client = socket.accept();
                executor.execute(() -> handler.accept(client));
            }
        } catch (IOException closed) {
            // the port was stopped
        }
    }

    /**
     * The client writes "TransferType: DOWNLOAD|UPLOAD" and "PacketSize: n" with no separator.
     * DOWNLOAD gets n bytes, then the socket closes; UPLOAD is read until the client closes.
     */
    private void speedTest(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            StringBuilder header = new StringBuilder();
            socket.setSoTimeout(10000);
            while (header.indexOf("PacketSize: ") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                header.append((char) b);
            }
            // the size ends at the first other byte, or when the client stops writing
            StringBuilder size = new StringBuilder();
            socket.setSoTimeout(300);
            try {
                for (int b = in.read(); b >= '0' && b <= '9'; b = in.read()) {
                    size.append((char) b);
                }
            } catch (SocketTimeoutException endOfHeader) {
                // nothing more was sent
            }
            byte[] buffer = new byte[64 * 1024];
            long start = System.nanoTime();
            long done = 0;
            if (header.indexOf("DOWNLOAD") >= 0) {
                OutputStream out = socket.getOutputStream();
                for (long left = Long.parseLong(size.toString()); left > 0; left -= buffer.length) {
                    out.write(buffer, 0, (int) Math.min(left, buffer.length));
                    done += Math.min(left, buffer.length);
                    atLinkSpeed(start, done);
                }
                out.flush();
            } else {
                socket.setSoTimeout(30000);
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    // the upload is only counted by the client
                    done += n;
                    atLinkSpeed(start, done + loopbackBuffer);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Transfers run at the Wi-Fi link speed (linkSpeed, in kbit/s): waits until the bytes done
     * since start (System.nanoTime()) have had their time on the link.
     */
    private void atLinkSpeed(long start, long done) throws IOException {
        long wait = (start + done * 8000000L / linkSpeed - System.nanoTime()) / 1000000;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    /**
     * An upload's writes end as soon as this machine's socket buffers take them, which a Wi-Fi
     * link does not do: this is how much a loopback connection takes from a writer whose reader
     * reads nothing. Uploads are read that much later, so that the app's writes run at the link
     * speed.
     */
    private static long measureLoopbackBuffer() throws IOException {
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
             SocketChannel writer = SocketChannel.open(server.getLocalAddress());
             SocketChannel reader = server.accept()) {
            writer.configureBlocking(false);
            ByteBuffer bytes = ByteBuffer.allocate(64 * 1024);
            long held = 0;
            for (int tries = 0; tries < 10; tries++) {
                for (int n = writer.write(bytes); n > 0; n = writer.write(bytes.clear())) {
                    held += n;
                    tries = 0;
                }
                Thread.sleep(2);
            }
            return held;
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /**
     * The internet speed test's server, plain HTTP/1.1: GET of a path under /speedtest ending in
     * random2000x2000.jpg downloads DOWNLOAD_SIZE generated bytes; POST to /speedtest reads the
     * upload, which the app sends in chunks, and answers 200. Both run at the link speed.
     */
    private void serveSpeedTest(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream(), RECEIVE_BUFFER);
            String[] request = line(in).split(" ");
            while (!line(in).isEmpty()) {
                // the headers
            }
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            if (!request[1].startsWith("/speedtest")) {
                out.write(statusLine(404, 0));
            } else if ("POST".equals(request[0])) {
                long start = System.nanoTime();
                for (long size = Long.parseLong(line(in), 16); size > 0; size = Long.parseLong(line(in), 16)) {
                    for (long left = size; left > 0; ) {
                        int n = in.read(buffer, 0, (int) Math.min(left, buffer.length));
                        if (n < 0) {
                            throw new EOFException();
                        }
                        left -= n;
                        done += n;
                        atLinkSpeed(start, done + loopbackBuffer);
                    }
                    // the line end after each chunk
                    line(in);
                }
                line(in);
                out.write(statusLine(200, 0));
            } else if (request[1].endsWith("random2000x2000.jpg")) {
                out.write(statusLine(200, DOWNLOAD_SIZE));
                out.flush();
                long start = System.nanoTime() + ROUND_TRIP_MS * 1000000;
                while (done < DOWNLOAD_SIZE) {
                    int n = (int) Math.min(buffer.length, DOWNLOAD_SIZE - done);
                    for (int i = 0; i < n; i++) {
                        buffer[i] = (byte) ((done + i) * 31);
                    }
                    // bytes leave once the link has had their time
                    atLinkSpeed(start, done + n);
                    out.write(buffer, 0, n);
                    done += n;
                }
            } else {
                out.write(statusLine(404, 0));
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] statusLine(int code, long length) {
        return ("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * One line of the request, without its line end.
     */
    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new EOFException();
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
