package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves a request for a generated REST resource described by its metadata.
 */
public interface ResourceGenerator {
    void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException;
}
