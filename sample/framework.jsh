// The framework library as a caller uses it: a memcached cache, JSON, and squid's purge.
// From the project folder, with the memcached and squid that ./test.sh starts:
// jshell --class-path "target/classes:$(cat target/classpath.txt)" -R--add-opens=java.base/java.lang=ALL-UNNAMED sample/framework.jsh
import com.calnotro.framework.cache.*;
import com.calnotro.framework.util.*;
import com.calnotro.framework.web.controller.SquidController;
import org.springframework.mock.web.*;

Cache cache = CacheHelper.getCache("SpyMemcached");
cache.put("greeting", "hello from memcached");
System.out.println("cached: " + cache.get("greeting"));

String json = JsonEncoder.encode(new TreeMap<>(Map.of("name", "dress", "price", 199.5, "sizes", List.of("S", "M"))));
System.out.println("json: " + json + "\ndecoded: " + JsonDecoder.decode(json));

SquidController squid = new SquidController();
squid.addSquidIp("127.0.0.1", "127.0.0.1");
MockHttpServletRequest request = new MockHttpServletRequest();
request.addParameter("cmd", "purge");
request.addParameter("url", "http://127.0.0.1/index.shtml");
System.out.println("purge: " + squid.handleRequest(request, new MockHttpServletResponse()).getModel().get("result"));
((SpyMemcached) cache).destroy();
/exit
