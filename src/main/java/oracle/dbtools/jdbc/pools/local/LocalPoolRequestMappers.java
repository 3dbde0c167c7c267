package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * Maps a pool folder to the base path of its name: databases/sales serves /sales.
 */
class LocalPoolRequestMappers {
    private final Log log;
    private final RequestMappers mappers;

    LocalPoolRequestMappers(Log log, RequestMappers mappers) {
        this.log = log;
        this.mappers = mappers;
    }

    RequestMapper mapper(Path poolFolder) {
        RequestMapper mapper = mappers.basePath("/" + poolFolder.getFileName());
        log.fine("The pool folder " + poolFolder + " serves " + mapper);
        return mapper;
    }
}
