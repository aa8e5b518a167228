/*
 * Wraps Redis commands in static methods that work against either a single server or a cluster,
 * chosen at startup by how many host:port nodes are configured. Spring creates the component and
 * calls initFromSettings, which builds a pooled connection config and stores a JedisPool or a
 * JedisCluster in static fields shared by every caller. Each command method borrows a handle
 * through jedisCommands, runs one command and hands the handle back through returnToPool in a
 * finally block, so a pooled connection goes back even when the command throws. rename and info
 * pick the mode themselves and use the pool or cluster directly.
 */
package com.talroria.idas.alice.tools;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisCommands;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis单机和集群模式工具
 */
@Component
public class RedisUtil {

    /**
     * Separates host from port in node strings such as hostA:6379.
     */
    private static final String COLON = ":";

    /**
     * Set only in cluster mode; jedisCommands hands this one shared object to every caller, and
     * the cluster keeps its own connections.
     */
    private static JedisCluster cluster = null;

    /**
     * Set only in single-node mode; each command borrows a Jedis from it and closes that Jedis to
     * give it back.
     */
    private static JedisPool pool = null;

    /**
     * 集群模式初始化
     */
    private static void initCluster(String[] hosts, int timeout, int soTimeout, int maxAttempts, String pwd, JedisPoolConfig poolConfig) {
        // Each entry must be host:port. An entry with no colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
        // Equal host and port pairs collapse into one set element.
        Set nodeSet = Arrays.stream(hosts).map(h -> {
            String[] split = h.split(COLON);
            return new HostAndPort(split[0], Integer.parseInt(split[1]));
        }).collect(Collectors.toSet());

        // A null password selects the constructor that takes no password.
        if (pwd != null) {
            cluster = new JedisCluster(nodeSet, timeout, soTimeout, maxAttempts, pwd, poolConfig);
        } else {
            cluster = new JedisCluster(nodeSet, timeout, soTimeout, maxAttempts, poolConfig);
        }
    }

    /**
     * 单机模式初始化
     * @param node
     */
    public static void initSingle(String node, int port, int connectionTimeout, int soTimeout, String pwd, JedisPoolConfig poolConfig) {
        // Uses database 0, no client name and no SSL; both timeouts are in milliseconds.
        pool = new JedisPool(poolConfig, node, port, connectionTimeout, soTimeout, pwd, 0, null, false, null, null, null);

    }

    /**
     * 初始化
     * @param timeout
     * @param soTimeout
     * @param max_attempts
     * @param minPool
     * @param maxPool
     * @param totalPool
     * @param nodes
     */
    public static void init(int timeout, int soTimeout, int max_attempts
            ,int minPool, int maxPool, int totalPool, List<String> nodes, String pwd) {

        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        // The idle and total limits bound the connections each pool may hold; in cluster mode the
        // same config is given to the cluster for its node connections.
        jedisPoolConfig.setMinIdle(minPool);
        jedisPoolConfig.setMaxIdle(maxPool);
        jedisPoolConfig.setMaxTotal(totalPool);
        // Connections are validated while idle, on borrow and on return, so a broken connection is
        // discarded before a command runs on it.
        jedisPoolConfig.setTestWhileIdle(true);
        jedisPoolConfig.setTestOnBorrow(true);
        jedisPoolConfig.setTestOnReturn(true);


        // Two or more nodes select cluster mode and exactly one selects single mode, for example
        // [hostA:7000, hostB:7000] versus [hostA:6379]. An empty list sets neither field, and
        // every later command then fails with a NullPointerException.
        if (nodes.size() > 1) {
            String[] hosts = nodes.toArray(new String[0]);
            initCluster(hosts, timeout, soTimeout, max_attempts, pwd, jedisPoolConfig);
        } else if (nodes.size() == 1) {
            String[] split = nodes.get(0).split(COLON);
            initSingle(split[0], Integer.parseInt(split[1]), timeout, soTimeout, pwd, jedisPoolConfig);
        }
    }

    /**
     * Spring calls this once it creates the component, so the application's settings choose the nodes.
     */
    @Autowired
    public void initFromSettings(@Value("${redis.timeout:2000}") int timeout, @Value("${redis.soTimeout:2000}") int soTimeout,
            @Value("${redis.maxAttempts:5}") int maxAttempts, @Value("${redis.minIdle:1}") int minIdle,
            @Value("${redis.maxIdle:8}") int maxIdle, @Value("${redis.maxTotal:8}") int maxTotal,
            @Value("${redis.nodes}") List<String> nodes, @Value("${redis.password:#{null}}") String pwd) {
        // Defaults are 2000 ms for both timeouts, 5 cluster attempts, 1 minimum idle, 8 maximum
        // idle and 8 total connections. redis.nodes has no default, and the password defaults to
        // null. init only assigns the static fields, so the static helpers work only once Spring
        // has created this bean.
        init(timeout, soTimeout, maxAttempts, minIdle, maxIdle, maxTotal, nodes, pwd);
    }

    public static String get(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Returns null when the key is absent.
            return jedisCommands.get(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void set(String key, String value) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Replaces any existing value and clears any expiry set on the key.
            jedisCommands.set(key, value);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static boolean exists(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            return jedisCommands.exists(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void delKey(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            jedisCommands.del(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void expireKey(String key, int seconds) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // The reply saying whether the timeout was set is dropped, so a missing key is not
            // reported to the caller.
            jedisCommands.expire(key, seconds);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void rename(String oldKey, String newKey) {
        // This checks cluster first, whereas jedisCommands checks pool first; the two agree while
        // only one field is set. In cluster mode both keys must hash to the same slot, or the
        // server rejects the rename.
        if (cluster != null) {
            cluster.rename(oldKey, newKey);
        } else {
            // The borrowed Jedis goes to returnToPool, where closing it gives it back to the pool.
            Jedis resource = pool.getResource();
            try {
                resource.rename(oldKey, newKey);
            } finally {
                returnToPool(resource);
            }
        }
    }
    public static Long incr(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // A missing key counts from 0, so the first call returns 1. A value that is not an
            // integer makes Redis reply with an error, which is thrown as an exception.
            return jedisCommands.incr(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void incr(String key, int increment) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Unlike incr(String), the new value is discarded here.
            jedisCommands.incrBy(key, increment);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void  decr(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            jedisCommands.decr(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void setEx(String key, String value, int seconds) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Jedis takes seconds before value, the reverse of this method's parameter order.
            jedisCommands.setex(key, seconds, value);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void setMapStr(String key, Map<String, String> value) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Redis rejects HMSET with no fields, so an empty map fails.
            jedisCommands.hmset(key, value);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static int hlen(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // The Long count passes through a string to become an int, so a count above
            // Integer.MAX_VALUE would throw NumberFormatException. A missing key gives 0.
            return Integer.valueOf(jedisCommands.hlen(key) + "");
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static Set<String> hkeys(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // A missing key yields an empty set.
            return jedisCommands.hkeys(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static List<String> hval(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            return jedisCommands.hvals(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static String hget(String key, String field) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            return jedisCommands.hget(key, field);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static List<String> hmget(String key, String... field){
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Values come back in the order of the fields asked for, with null for each field that
            // is missing.
            return jedisCommands.hmget(key, field);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static Map<String,String> hgetAll(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            return jedisCommands.hgetAll(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void hdel(String key, String field) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            jedisCommands.hdel(key, field);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void hset(String key, String field, String value) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            jedisCommands.hset(key, field, value);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void lPush(String key, String... members) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Members are pushed one at a time onto the head, so lPush(k, "a", "b") leaves b
            // before a; rPush keeps argument order.
            jedisCommands.lpush(key, members);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static String lPop(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Returns null when the list is empty or missing; rPop behaves the same from the tail.
            return jedisCommands.lpop(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static String rPop(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            return jedisCommands.rpop(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void rPush(String key, String... members) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            jedisCommands.rpush(key, members);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static List<String> lRange(String key, int start, int end) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // end is inclusive and negative indexes count from the tail, so lRange(k, 0, -1)
            // returns the whole list.
            return jedisCommands.lrange(key, start, end);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    /**
     * 长度
     * @param key
     * @return
     */
    public static int lLen(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Uses the same long-to-int conversion as hlen.
            return Integer.parseInt(jedisCommands.llen(key) + "");
        } finally {
            returnToPool(jedisCommands);
        }
    }

    /**
     * 根据key移除list
     * @param key
     * @param count
     * @param value
     * @return
     */
    public static int lRem(String key, int count, String value) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // A count above 0 removes that many matches from the head, a count below 0 removes
            // them from the tail, and 0 removes all matches. The number removed is returned.
            return Integer.parseInt(jedisCommands.lrem(key, count, value) + "");
        } finally {
            returnToPool(jedisCommands);
        }
    }

    /**
     * 根据下标获取元素
     * @param key
     * @param index
     * @return
     */
    public static String lIndex(String key, int index) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Negative indexes count from the tail; an index out of range gives null.
            return jedisCommands.lindex(key, index);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    /**
     * 根据key下标移除元素
     * @param key
     * @param start
     * @param end
     * @return
     */
    public static String lTrim(String key, int start, int end) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Keeps only the elements from start to end inclusive, deletes the rest and returns
            // the server's status reply.
            return jedisCommands.ltrim(key, start, end);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void sAdd(String key, String ...members){
        JedisCommands jedisCommands = jedisCommands();
        try {
            jedisCommands.sadd(key, members);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static long sAddWithResult(String key, String ...members){
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Counts only members that were not already in the set, so re-adding existing members
            // gives 0.
            return jedisCommands.sadd(key, members);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static Set<String> sMembers(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            return jedisCommands.smembers(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    public static void hIncrsBy(String key, String item, long num) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // A missing field starts at 0 before num is added.
            jedisCommands.hincrBy(key, item, num);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    /**
     * 获取key的存活时间
     *
     * @param key
     * @return
     */
    public static Long ttlKey(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Redis replies -2 for a missing key and -1 for a key that has no expiry.
            return jedisCommands.ttl(key);
        } finally {
           returnToPool(jedisCommands);
        }
    }

    public static String sPop(String key) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Removes and returns a random member, or null when the set is empty.
            return jedisCommands.spop(key);
        } finally {
            returnToPool(jedisCommands);
        }
    }
    public static int setNx(String key, String value) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Gives 1 when the key was set, or 0 when it already existed and was left unchanged.
            return Integer.parseInt(jedisCommands.setnx(key, value).toString());
        } finally {
            returnToPool(jedisCommands);
        }
    }
    public static String getSetKey(String key, String value) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Stores the new value and returns the old one, or null if the key was absent.
            return jedisCommands.getSet(key, value);
        } finally {
            returnToPool(jedisCommands);
        }
    }
    public static String info() {
        if (cluster != null) {
            // Picks the mode the same way as rename.
            return cluster.info();
        } else {
            Jedis resource = pool.getResource();
            try {
                return resource.info();
            } finally {
                returnToPool(resource);
            }
        }
    }

    public static String info(String section) {
        if (cluster != null) {
            return cluster.info(section);
        } else {
            Jedis resource = pool.getResource();
            try {
                return resource.info(section);
            } finally {
                returnToPool(resource);
            }
        }
    }

    public static boolean sisMember(String key, String member) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            return jedisCommands.sismember(key, member);
        } finally {
            returnToPool(jedisCommands);
    }
    }

    public static void sRemMember(String key, String member) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            // Removing a member that is not in the set is not an error.
            jedisCommands.srem(key, member);
        } finally {
            returnToPool(jedisCommands);
            }
    }
    public static boolean hexists(String key, String field) {
        JedisCommands jedisCommands = jedisCommands();
        try {
            return jedisCommands.hexists(key, field);
        } finally {
            returnToPool(jedisCommands);
        }
    }

    /**
     * 返回对应的Jedis接口
     * @return
     */
    private static JedisCommands jedisCommands() {
        // pool wins when it is set. Otherwise this returns the shared cluster, or null if init
        // never ran with any nodes.
        if (pool != null) {
            return pool.getResource();
        } else {
            return cluster;
        }
    }

    private static void returnToPool(JedisCommands jedisCommands) {
        // Only a pooled Jedis is closed, which returns it to its pool. The cluster is left open
        // because every caller shares it.
        if (jedisCommands instanceof Jedis) {
            ((Jedis) jedisCommands).close();
        }
    }
}
