/*
 * Shop API stand-in: the file store (file/upload). The raw body is kept in api.files under a new
 * name "<uuid><ext>", and served back by ShopApi at /<name>.
 */
package shopapi;

import java.util.UUID;

class Files {

    static void register(ShopApi api) {
        api.on("file/upload", call -> {
            if (call.body == null || call.body.length == 0) {
                throw new ApiError("文件为空");
            }
            String name = UUID.randomUUID().toString().replace("-", "") + call.param("ext");
            api.files.put(name, call.body);
            ShopApi.log("stored file " + name + " (" + call.body.length + " bytes)");
            return name;
        });
    }
}
