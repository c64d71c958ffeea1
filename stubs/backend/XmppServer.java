// Part of the servers on this machine (stubs/backend), not the real service: the app's XMPP server
// is Apache Vysper (org.apache.vysper:vysper-core 0.7), run in-process on a loopback port with
// in-memory rosters, presence, offline messages and message routing. Its accounts are those of
// sign-in (Accounts): a number logs in with its token, or once with the code that sign-in issued
// (login type "code"); then the server hands that account its token in the app's token IQ
// (reeng:iq:token), which the app's TokenListener stores. A login of type "changenumber" (the new
// number with its code, the account's number and token) moves that account to the new number.
//
// The app's own IQ namespaces are answered by the modules listed in answers() below: one line per
// namespace, `modules.add(answer("namespace", (request, from, reply) -> ...))`, where `request` is
// the IQ, `from` the sender's address and `reply` the result being built (add child elements to
// it); an exception answers an error. send(msisdn, to -> stanza) pushes a stanza to an account.
// The live quiz's game presences are answered apart (gamePresence): each subscribe or unsubscribe
// pushes the game's counters to the accounts that follow it (pushGameEvent).
package backend;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.json.JSONObject;

public class XmppServer {

    /** The XMPP domain: the service name that the app's client asks for (ErrorReporter.getServiceName). */
    public static final String DOMAIN = "reeng";

    /** Answers one IQ of the app's own namespaces. */
    public interface Answer {
        /** Adds the result's child elements to reply; throws to answer an error. */
        void answer(IQStanza request, Entity from, StanzaBuilder reply) throws Exception;
    }

    /** The app's own IQ namespaces that this server answers, registered when it starts. */
    private List<DefaultModule> answers() {
        List<DefaultModule> modules = new ArrayList<>();
        // sent after each login (XmppManager.sendClientInfo): the device details, taken as they are
        modules.add(answer("client_info", (request, from, reply) -> { }));
        // the server's config, asked for after each login (XmppManager.loadConfig): each key an element holding its value
        modules.add(answer("reeng:iq:config", (request, from, reply) -> {
            reply.startInnerElement("query", "reeng:iq:config");
            for (Map.Entry<String, String> value : new HashMap<>(backend.area(AccountArea.class).config).entrySet()) {
                reply.startInnerElement(value.getKey(), "reeng:iq:config").addText(value.getValue()).endInnerElement();
            }
            reply.endInnerElement();
        }));
        // the daily online reward (CydeNexManager), asked once the app was in the foreground long enough
        modules.add(answer("reeng:iq:bonus", (request, from, reply) -> {
            int[] reward = backend.area(MoneyGamesArea.class).onlineReward(from.getNode());
            reply.startInnerElement("query", "reeng:iq:bonus")
                    .startInnerElement("earned", "reeng:iq:bonus").addText(String.valueOf(reward[0])).endInnerElement()
                    .startInnerElement("total", "reeng:iq:bonus").addText(String.valueOf(reward[1])).endInnerElement()
                    .endInnerElement();
        }));
        // the device's push token (PushRegistrar): kept for the account, as pushes go to it
        modules.add(answer("reeng:iq:gcm", (request, from, reply) -> backend.area(AccountArea.class).keepPushToken(
                from.getNode(), request.getFirstInnerElement().getSingleInnerElementsNamed("regId").getInnerText().getText())));
        // group requests (MessageManager.sendGroupRequest), sent to the group's address (none for
        // "create"): the group changes as asked, the answer names the group's id, and the members
        // (those before and after) are told by the group's notice (tell)
        modules.add(answer("reeng:iq:group", (request, from, reply) -> {
            Map<String, String> params = new HashMap<>();
            for (XMLElement param : request.getFirstInnerElement().getInnerElements()) {
                params.put(param.getName(), param.getInnerText() == null ? "" : param.getInnerText().getText());
            }
            GroupsContactsArea groups = backend.area(GroupsContactsArea.class);
            String asked = request.getTo() == null ? null : request.getTo().getNode();
            java.util.Set<String> told = new java.util.LinkedHashSet<>(groups.members(asked == null ? "" : asked));
            JSONObject group = groups.groupRequest(from.getNode(), asked, params);
            reply.startInnerElement("query", "reeng:iq:group").startInnerElement("id", "reeng:iq:group")
                    .addText(group.getString("id")).endInnerElement().endInnerElement();
            told.addAll(groups.members(group.getString("id")));
            String action = params.getOrDefault("action", "");
            if ("role".equals(action)) action = "admin".equals(params.get("role")) ? "makeAdmin" : "removeAdmin";
            tell(told, group, action, from.getNode(), "kick".equals(action) || action.endsWith("Admin")
                    ? params.get("member") : params.get("members"));
        }));
        // messages to a group's address (groupId@muc.reeng, PacketBuilder)
        modules.add(new GroupChats());
        return modules;
    }

    private final java.util.concurrent.atomic.AtomicLong notices = new java.util.concurrent.atomic.AtomicLong();

    /**
     * A group's notice of a change, to those told (the one who made it too, but not of a new group,
     * which the answer brings, nor of a new picture or a leave, whose notices the app writes): a
     * message from the group (groupchat, from its address) whose subtype names the change
     * (GroupAction: create, invite, join, rename, leave, kick, makeAdmin, removeAdmin; groupAvatar
     * for a new picture), whose body tells it, and which carries the group as it is now: its name,
     * avatar stamp, members and admins (numbers, comma-separated).
     */
    public void tell(java.util.Collection<String> told, JSONObject group, String action, String by, String member) throws Exception {
        String id = group.getString("id");
        Entity groupAddress = new EntityImpl(id, "muc." + DOMAIN, null);
        String body;
        switch (action) {
            case "create": body = name(by) + " created the group " + group.getString("name"); break;
            case "invite": body = name(by) + " added " + names(member); break;
            case "join": body = names(member) + " joined the group"; break;
            case "rename": body = name(by) + " named the group " + group.getString("name"); break;
            case "leave": body = name(by) + " left the group"; break;
            case "kick": body = name(by) + " removed " + names(member); break;
            case "makeAdmin": body = name(by) + " made " + names(member) + " an admin"; break;
            case "removeAdmin": body = names(member) + " is no longer an admin"; break;
            case "groupAvatar": body = name(by) + " changed the group's picture"; break;
            default: return;
        }
        String members = String.join(",", backend.area(GroupsContactsArea.class).members(id));
        java.util.List<String> owners = new ArrayList<>();
        for (int i = 0; i < group.getJSONArray("owners").length(); i++) owners.add(group.getJSONArray("owners").getString(i));
        String notice = "notice-" + id + "-" + notices.incrementAndGet();
        String name = group.getString("name");
        for (String number : told) {
            if (number.equals(by) && java.util.Arrays.asList("create", "leave", "groupAvatar").contains(action)) continue;
            // the one who made the change reads it as "You ..."
            String text = number.equals(by) && body.startsWith(name(by)) ? "You" + body.substring(name(by).length()) : body;
            send(number, to -> StanzaBuilder.createMessageStanza(groupAddress, to, MessageStanzaType.GROUPCHAT, null, text)
                    .addAttribute("id", notice).addAttribute("subtype", action)
                    .startInnerElement("group", "jabber:client").addAttribute("id", id).endInnerElement()
                    .startInnerElement("group_name", "jabber:client").addText(name).endInnerElement()
                    .startInnerElement("avatar", "jabber:client").addText(group.optString("avatar_date")).endInnerElement()
                    .startInnerElement("members", "jabber:client").addText(members).endInnerElement()
                    .startInnerElement("admins", "jabber:client").addText(String.join(",", owners)).endInnerElement().build());
        }
    }

    /** An account's name at the back end, or its number. */
    private String name(String number) {
        JSONObject account = backend.getAccounts().get(number);
        return account == null ? number : account.optString("name", number);
    }

    private String names(String numbers) {
        List<String> names = new ArrayList<>();
        for (String number : (numbers == null ? "" : numbers).split(",")) if (!number.isEmpty()) names.add(name(number));
        return String.join(", ", names);
    }

    /**
     * The groups' addresses (groupId@muc.reeng): a message sent to a group goes to each of its
     * other members, from the sender, with the group named in a group element (id attribute).
     */
    private class GroupChats extends DefaultModule implements Component, StanzaProcessor {
        @Override
        public String getName() {
            return "groupchat";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        public String getSubdomain() {
            return "muc";
        }

        @Override
        public StanzaProcessor getStanzaProcessor() {
            return this;
        }

        @Override
        public void processStanza(ServerRuntimeContext context, SessionContext session, Stanza stanza, SessionStateHolder state) {
            if (!"message".equals(stanza.getName()) || stanza.getTo() == null || stanza.getFrom() == null) return;
            String groupId = stanza.getTo().getNode();
            java.util.List<String> members = backend.area(GroupsContactsArea.class).members(groupId);
            if (!members.contains(stanza.getFrom().getNode())) return;
            for (String member : members) {
                if (member.equals(stanza.getFrom().getNode())) continue;
                // to each signed-in resource: a groupchat message to a bare address is refused
                try {
                    send(member, to -> StanzaBuilder.createForward(stanza, stanza.getFrom(), to)
                            .startInnerElement("group", "jabber:client").addAttribute("id", groupId).endInnerElement().build());
                } catch (Exception e) {
                    System.out.println("XMPP group message to " + member + " not relayed: " + e);
                }
            }
        }

        @Override
        public void processTLSEstablished(SessionContext session, SessionStateHolder state) {
        }
    }

    private final BackendServer backend;
    private final XMPPServer server = new XMPPServer(DOMAIN);
    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();

    public XmppServer(BackendServer backend) {
        this.backend = backend;
    }

    public XmppServer start() throws Exception {
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(new Logins());
        storage.add(new MemoryRosterManager());
        storage.add(new MemoryOfflineStorageProvider());
        server.setStorageProviderRegistry(storage);
        server.addEndpoint(new LoopbackEndpoint());
        // Vysper builds its TLS context at the start: an empty key store, as no client asks for TLS
        // (the app asks for TLS except on port 5225; LocalServers sets the app's own "no TLS" setting)
        java.security.KeyStore keys = java.security.KeyStore.getInstance("JKS");
        keys.load(null, null);
        java.io.ByteArrayOutputStream store = new java.io.ByteArrayOutputStream();
        keys.store(store, DOMAIN.toCharArray());
        server.setTLSCertificateInfo(new java.io.ByteArrayInputStream(store.toByteArray()), DOMAIN);
        server.start();
        // stanzas reach each one in the order they were sent, as an XMPP server keeps them: Vysper's
        // relay hands each to a pool of ten threads, so two notices in a row could swap
        java.lang.reflect.Field internal = org.apache.vysper.xmpp.delivery.StanzaRelayBroker.class.getDeclaredField("internalRelay");
        internal.setAccessible(true);
        java.lang.reflect.Field executor = org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(internal.get(server.getServerRuntimeContext().getStanzaRelay()), java.util.concurrent.Executors.newSingleThreadExecutor());
        // XmppManager.sendPacketPing (urn:xmpp:ping)
        server.addModule(new XmppPingModule());
        for (DefaultModule module : answers()) server.addModule(module);
        // a join request that an admin approves at the back end (invite-group/setAction), and a new
        // group avatar, tell the members
        backend.area(GroupsContactsArea.class).setNotices((group, action, by, member) -> tell(
                backend.area(GroupsContactsArea.class).members(group.getString("id")), group, action, by, member));
        return this;
    }

    public void stop() {
        server.stop();
    }

    public int getPort() {
        return ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
    }

    /** host:port, as the app's message domain setting holds it. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** Sends a stanza from the server to each bound resource of an account (a push, as the real server makes). */
    public void send(String msisdn, Function<Entity, Stanza> stanzaTo) throws Exception {
        ServerRuntimeContext context = server.getServerRuntimeContext();
        Entity bare = new EntityImpl(msisdn, DOMAIN, null);
        for (String resource : context.getResourceRegistry().getBoundResources(bare, false)) {
            Entity to = new EntityImpl(bare, resource);
            context.getStanzaRelay().relay(to, stanzaTo.apply(to), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        }
    }

    /** The server's own address, the sender of its pushes. */
    public Entity getServerEntity() {
        return server.getServerRuntimeContext().getServerEnitity();
    }

    /** A module answering one namespace of the app's IQs with a result. */
    public static DefaultModule answer(final String namespace, final Answer answer) {
        final DefaultIQHandler handler = new DefaultIQHandler() {
            @Override
            protected boolean verifyNamespace(Stanza stanza) {
                return verifyInnerNamespace(stanza, namespace);
            }

            @Override
            protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
                return reply(stanza, session);
            }

            @Override
            protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
                return reply(stanza, session);
            }

            private Stanza reply(IQStanza stanza, SessionContext session) {
                StanzaBuilder reply = StanzaBuilder.createDirectReply(stanza, true, IQStanzaType.RESULT);
                try {
                    answer.answer(stanza, session.getInitiatingEntity(), reply);
                } catch (Exception e) {
                    System.out.println("XMPP " + namespace + " refused: " + e);
                    return StanzaBuilder.createDirectReply(stanza, true, IQStanzaType.ERROR)
                            .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                            .startInnerElement("bad-request", "urn:ietf:params:xml:ns:xmpp-stanzas")
                            .endInnerElement().endInnerElement().build();
                }
                return reply.build();
            }
        };
        return new DefaultModule() {
            @Override
            public String getName() {
                return namespace;
            }

            @Override
            public String getVersion() {
                return "1";
            }

            @Override
            protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
                dictionary.add(new NamespaceHandlerDictionary(namespace, handler));
            }
        };
    }

    /** The accounts subscribed to each live game's events (SubscriptionManager.setPresence), by game id. */
    private final Map<String, Set<String>> gameWatchers = new ConcurrentHashMap<>();

    /**
     * A game presence (subtype "game", the game's id in "gameid"): subscribe or unsubscribe the
     * sender to the game's events; each change pushes the game's counters to its subscribers.
     */
    private boolean gamePresence(Stanza stanza, SessionContext from) throws Exception {
        String game = stanza.getAttributeValue("gameid");
        if (!"presence".equals(stanza.getName()) || !"game".equals(stanza.getAttributeValue("subtype"))
                || game == null || from == null || from.getInitiatingEntity() == null) return false;
        Set<String> watchers = gameWatchers.computeIfAbsent(game, k -> ConcurrentHashMap.newKeySet());
        if ("unsubscribe".equals(stanza.getAttributeValue("type"))) watchers.remove(from.getInitiatingEntity().getNode());
        else watchers.add(from.getInitiatingEntity().getNode());
        pushGameEvent(game);
        return true;
    }

    /** Pushes a game's live counters (MoneyGamesArea) to each account subscribed to it, as a presence from the server. */
    public void pushGameEvent(String game) throws Exception {
        Set<String> watchers = gameWatchers.getOrDefault(game, Collections.emptySet());
        JSONObject counts = backend.area(MoneyGamesArea.class).iqLiveCounts(watchers);
        for (String msisdn : watchers) {
            send(msisdn, to -> new StanzaBuilder("presence", "jabber:client").addAttribute("from", getServerEntity().getFullQualifiedName())
                    .addAttribute("to", to.getFullQualifiedName()).startInnerElement("game", "reeng:game")
                    .startInnerElement("id", "reeng:game").addText(game).endInnerElement()
                    .startInnerElement("play", "reeng:game").addText(counts.optString("numPlayer")).endInnerElement()
                    .startInnerElement("view", "reeng:game").addText(counts.optString("numViewer")).endInnerElement()
                    .endInnerElement().build());
        }
    }

    /** Logs in the accounts of sign-in: number and token, or number and the code that sign-in issued. */
    private class Logins implements UserAuthorization, AccountManagement {

        @Override
        public boolean verifyCredentials(Entity jid, String secret, Object credentials) {
            String msisdn = jid.getNode();
            if (backend.getAccounts().check(msisdn, secret) != null) return true;
            SignInArea signIn = backend.area(SignInArea.class);
            String[] changeNumber = secret.split(" ");
            if (changeNumber.length == 4 && changeNumber[0].equals("changenumber")) {
                // the new number, its code, and the account's number and token (ReengXMPPConnection.login)
                if (signIn == null || backend.getAccounts().check(changeNumber[2], changeNumber[3]) == null
                        || !signIn.useCode(msisdn, changeNumber[1])) return false;
                JSONObject account = backend.getAccounts().changeNumber(changeNumber[2], changeNumber[3], msisdn);
                if (account != null) pushToken(msisdn, account);
                return account != null;
            }
            if (signIn == null || !signIn.useCode(msisdn, secret)) return false;
            pushToken(msisdn, backend.getAccounts().create(msisdn));
            return true;
        }

        @Override
        public boolean verifyCredentials(String username, String secret, Object credentials) {
            return verifyCredentials(EntityImpl.parseUnchecked(username), secret, credentials);
        }

        @Override
        public void addUser(Entity jid, String password) {
            backend.getAccounts().create(jid.getNode());
        }

        @Override
        public void changePassword(Entity jid, String password) {
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            return backend.getAccounts().get(jid.getNode()) != null;
        }
    }

    /** After a login by code: the account's token, sent once its resource is bound. */
    private void pushToken(final String msisdn, final JSONObject account) {
        Thread push = new Thread(() -> {
            try {
                ServerRuntimeContext context = server.getServerRuntimeContext();
                Entity bare = new EntityImpl(msisdn, DOMAIN, null);
                for (int i = 0; i < 500 && context.getResourceRegistry().getBoundResources(bare, false).isEmpty(); i++) {
                    Thread.sleep(10);
                }
                String token = account.getString("token");
                send(msisdn, to -> StanzaBuilder.createIQStanza(getServerEntity(), to, IQStanzaType.SET, "token-" + msisdn)
                        .startInnerElement("query", "reeng:iq:token")
                        .startInnerElement("token", "reeng:iq:token").addText(token)
                        .endInnerElement().endInnerElement().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "xmpp-token-" + msisdn);
        push.setDaemon(true);
        push.start();
    }

    /** Vysper's TCP endpoint, bound to the loopback address on a free port. */
    private class LoopbackEndpoint implements Endpoint {
        private ServerRuntimeContext context;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws java.io.IOException {
            DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
            filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            // Vysper writes a session's first stanza after a stream restart as the stream's opening
            // (a prolog, no closing tag) by a flag that its writes race on; under load a stanza
            // after the opening (the bind answer) came that way and stopped the client's parser.
            // Only a stream element is an opening.
            filters.addLast("streamOpening", new IoFilterAdapter() {
                @Override
                public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
                    if (request.getMessage() instanceof StanzaWriteInfo) {
                        StanzaWriteInfo info = (StanzaWriteInfo) request.getMessage();
                        boolean opening = "stream".equals(info.getStanza().getName());
                        if (info.isWriteProlog() != opening) {
                            request = new DefaultWriteRequest(new StanzaWriteInfo(info.getStanza(), opening),
                                    request.getFuture(), request.getDestination());
                        }
                    }
                    next.filterWrite(session, request);
                }
            });
            acceptor.setFilterChainBuilder(filters);
            XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter() {
                @Override
                public void messageReceived(IoSession session, Object message) throws Exception {
                    SessionContext from = (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION);
                    if (!(message instanceof Stanza) || !gamePresence((Stanza) message, from)) super.messageReceived(session, message);
                }

                @Override
                public void sessionCreated(IoSession session) throws Exception {
                    super.sessionCreated(session);
                    // Vysper offers login only on an encrypted stream; the app's client here asks
                    // for none (LocalServers), so each stream starts as if it were
                    ((SessionStateHolder) session.getAttribute("vysperSessionStateHolder")).setState(SessionState.ENCRYPTED);
                }
            };
            adapter.setServerRuntimeContext(context);
            acceptor.setHandler(adapter);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
